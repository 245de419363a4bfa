// Stand-in for ARanger's IObjectProxy (com.taobao.aranger): not the real SDK.
package com.taobao.aranger.intf;

/**
 * A proxy object that stands for a remote object.
 */
public interface IObjectProxy {
}
