package com.welteren.gcd10000.core.P2PInterface;

/** Progress of a file download from a device, in bytes received per frame. */
public interface IFileDownloadListener {
    void updateFileDownProgress(String did, int bytes);
}
