/*
 * Single-method callback that receives an int index.
 */
package app.dialog;

public interface IndexClickListener {

    void didClickedIndex(int index);

}
