/*
 * Declares an empty class with no fields or methods.
 */
package prg.content.huggable2;

public class FaceMountedCameraCalculator {
}
