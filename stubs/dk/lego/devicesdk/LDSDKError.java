/*
 * Stand-in for dk.lego.devicesdk.LDSDKError of the LEGO device SDK (WeDo 2.0), which no package
 * registry serves: the error handed to connection and service callbacks. The simulated hub never
 * fails, so none is ever made.
 */
package dk.lego.devicesdk;

public class LDSDKError {
}
