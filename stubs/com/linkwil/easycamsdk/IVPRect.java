// Stand-in for the EasyCam SDK's detection rectangle (com.linkwil.easycamsdk.IVPRect): not the real SDK.
package com.linkwil.easycamsdk;

/** One detection rectangle of a frame; the app only passes it on. */
public class IVPRect {
}
