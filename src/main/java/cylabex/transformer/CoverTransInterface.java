/*
 * Single-method callback that receives an int through selectDot.
 */
package cylabex.transformer;

public interface CoverTransInterface {
    void selectDot(int i);
}
