/*
 * Reports a tap on a radio queue item by its position.
 */
package telsaza.android.com.iradio.interfaces;

public interface RadioQueueListener{
    void onItemCLick(int pos);
}
