/*
 * Builds a lookup from integer device type codes to model name strings. Each Config instance fills
 * its own map in its constructor, and one lazily created instance is shared through getInstance.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class Config
{
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static Config config;

    /**
     * Lint's SparseArray suggestion for Integer keys is suppressed, so the map keeps the plain Map
     * interface. The map is public and mutable: callers can add or replace entries, and get
     * returns null for a code with no entry.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> deviceTypeMap = new HashMap<>();

    /**
     * The constructor is public, so code that calls new Config() gets its own separately filled
     * map rather than the shared one.
     */
    public Config()
    {
        // Keys fall in three contiguous runs, 0x5017 to 0x5037, 0x100E to 0x1023 and 0x0009 to
        // 0x000E, with no duplicates. Adding a code that is already present would overwrite its
        // name, because put replaces the old value.
        deviceTypeMap.put(0x5019, "IPG-7020PSD-A/IRS/AF"); //20505
        deviceTypeMap.put(0x5018, "IPG-7213PAS");
        deviceTypeMap.put(0x5017, "IPG-7213POS");
        deviceTypeMap.put(0x501A, "IPG-7030PAD-A/IRS/AF"); //20506
        deviceTypeMap.put(0x501B, "IPG-7113PCS-A/AF"); //20507
        deviceTypeMap.put(0x501C, "IPG-5020PSS"); //20508
        deviceTypeMap.put(0x501D, "IPG-7340POD"); //20509
        deviceTypeMap.put(0x501E, "IPG-7330PAD"); //20510
        deviceTypeMap.put(0x501F, "IPG-6320PSD-SV");
        deviceTypeMap.put(0x5020, "IPG-6320PSD-A/AF/IRS/SV");
        deviceTypeMap.put(0x5021, "IPG-5010PHS"); //20513
        deviceTypeMap.put(0x5022, "IPG-5013PAS");
        deviceTypeMap.put(0x5023, "IPG-5013PCS");
        deviceTypeMap.put(0x5024, "IPG-7413PAS"); //20516
        deviceTypeMap.put(0x5025, "IPG-7410PBS"); //20517
        deviceTypeMap.put(0x5026, "IPG-6320PSD-A/AF/IRS");
        deviceTypeMap.put(0x5027, "IPG-7320PSD-T0"); //20519
        deviceTypeMap.put(0x5028, "IPG-7320PSD-T1");
        deviceTypeMap.put(0x5029, "IPG-7320PSD-T5");
        deviceTypeMap.put(0x502A, "IPG-7330PSD"); //20522
        deviceTypeMap.put(0x502B, "IPG-7550PSD");
        deviceTypeMap.put(0x502C, "IPG-5020POS"); //20524
        deviceTypeMap.put(0x502D, "IPG-5010PCS");
        deviceTypeMap.put(0x502E, "IPG-5010PHS-W");
        deviceTypeMap.put(0x502F, "IPG-5020PSS-T3");
        deviceTypeMap.put(0x5030, "IPG-5110PCD"); //20528
        deviceTypeMap.put(0x5031, "IPG-5113PAD");
        deviceTypeMap.put(0x5032, "IPG-5113PCD");
        deviceTypeMap.put(0x5033, "IPG-5110PCS"); //20531
        deviceTypeMap.put(0x5034, "IPG-5113PAS"); //20532
        deviceTypeMap.put(0x5035, "IPG-5113PCS"); //20533
        deviceTypeMap.put(0x5036, "IPG-5020PCS"); //20534
        deviceTypeMap.put(0x5037, "IPG-5113PMS"); //20535
        deviceTypeMap.put(0x1012, "IPD-4001NEA"); //4114
        deviceTypeMap.put(0x1013, "IPD-4002NGA");
        deviceTypeMap.put(0x0009, "AHB-8004HFX"); //9
        deviceTypeMap.put(0x000A, "AHB-8008HFX"); //10
        deviceTypeMap.put(0x000B, "AHB-8016HFX");
        deviceTypeMap.put(0x000C, "AHB-8104HFT");
        deviceTypeMap.put(0x000D, "AHB-8108HFT"); //13
        deviceTypeMap.put(0x000E, "AHB-8116HFT");
        deviceTypeMap.put(0x100E, "NBD-3916NGT");
        deviceTypeMap.put(0x100F, "NBD-3932NGT"); //4111
        deviceTypeMap.put(0x1010, "NBD-3908NGT");
        deviceTypeMap.put(0x1011, "NBD-3916NGT-P8"); //4113
        deviceTypeMap.put(0x1014, "NBD-3908NGT-P8"); //4116
        deviceTypeMap.put(0x1015, "NBD-3916NGT-P16");
        deviceTypeMap.put(0x1016, "NBD-3932NGT-P8"); //4118
        deviceTypeMap.put(0x1017, "NBD-3932NGT-P16");
        deviceTypeMap.put(0x1018, "NBD-3916NGF");
        deviceTypeMap.put(0x1019, "NBD-3936NGF");
        deviceTypeMap.put(0x101A, "NBD-2204NEJ-P4");
        deviceTypeMap.put(0x101B, "NBD-2208NEJ-P8");
        deviceTypeMap.put(0x101C, "NBD-2304NEZ"); //4124
        deviceTypeMap.put(0x101D, "NBD-2308NEZ"); //4125
        deviceTypeMap.put(0x101E, "TH-2104NEJ"); //4126
        deviceTypeMap.put(0x101F, "TH-2108NEJ");
        deviceTypeMap.put(0x1020, "TH-3916NGT"); //4128
        deviceTypeMap.put(0x1021, "TH-3932NGT");
        deviceTypeMap.put(0x1022, "TH-3916NGF");
        deviceTypeMap.put(0x1023, "TH-3932NGF");
    }

    /**
     * Returns the shared instance, building it and its map on the first call; later calls return
     * the same object.
     */
    public static Config getInstance()
    {
        if (config == null)
            config = new Config();

        return config;
    }
}
