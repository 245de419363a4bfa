package model;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

/**
 * The device's storage as GET /Disk reports it (Disk.TotalCapacity, AvailableCapacity,
 * DiskStorageAttribute, DiskFormatStatus).
 */
public final class DiskModel extends ConfigBase {

    public DiskModel(Context context) {
        this.context = context;
    }

    /** The format status while formatting, otherwise the storage state ("nodisk", ...); empty until loaded. */
    public String getStatusText() {
        if (!loaded) return "";
        String format = l_2.f0(json, "Disk.DiskFormatStatus");
        return format.equals("formatting") ? format : l_2.f0(json, "Disk.DiskStorageAttribute");
    }
}
