/*
 * Stand-in for dk.lego.devicesdk.input_output.InputFormat of the LEGO device SDK (WeDo 2.0), which
 * no package registry serves: a sensor's input mode, only named as a type.
 */
package dk.lego.devicesdk.input_output;

public class InputFormat {
}
