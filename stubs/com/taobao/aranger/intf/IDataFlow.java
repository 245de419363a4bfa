// Stand-in for ARanger's IDataFlow (com.taobao.aranger): not the real SDK.
package com.taobao.aranger.intf;

/**
 * An out-parameter object that takes over the values of the object the remote side returned.
 */
public interface IDataFlow {
    void readFromObject(Object source);
}
