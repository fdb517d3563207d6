/*
 * Wraps a packed real-time status value and exposes flags, each read from one byte of it. Byte 0
 * is the low eight bits, and bytes 1, 2 and 3 are shifted down by 8, 16 and 24. Each flag method
 * shifts, masks and compares against the mask.
 */
package com.bratatix.autoreplyprint.cmprint;

public class CMPrinterRTStatus {
    public CMPrinterRTStatus(long rtStatus) {
        this.rt_status = rtStatus;
    }
    private long rt_status;

    public long rtStatus() {
        return rt_status;
    }

    /**
     * Unlike the other flags, this is true when bit 0x04 of byte 0 is clear.
     */
    public boolean DRAWER_OPENED() {
        return (0x00000004L & (rt_status >> 0)) == 0x00000000L;
    }

    public boolean OFFLINE() {
        return (0x00000008L & (rt_status >> 0)) == 0x00000008L;
    }

    public boolean FEED_PRESSED() {
        return (0x00000008L & (rt_status >> 8)) == 0x00000008L;
    }

    public boolean COVERUP() {
        return (0x00000004L & (rt_status >> 8)) == 0x00000004L;
    }

    public boolean ERROR_OCCURED() {
        return (0x00000040L & (rt_status >> 8)) == 0x00000040L;
    }

    /**
     * True when bit 0x20 of byte 1 is set, or when both 0x20 and 0x40 of byte 3 are set; for
     * example, 0x40000000 alone gives false and 0x60000000 gives true.
     */
    public boolean NOPAPER() {
        return ((0x00000020L & (rt_status >> 8)) == 0x00000020L) || ((0x00000060L & (rt_status >> 24)) == 0x00000060L);
    }

    public boolean CUTTER_ERROR() {
        return (0x00000008L & (rt_status >> 16)) == 0x00000008L;
    }

    public boolean UNRECOVERABLE_ERROR() {
        return (0x00000020L & (rt_status >> 16)) == 0x00000020L;
    }

    public boolean DEGREE_OR_VOLTAGE_OVERRANGE() {
        return (0x00000040L & (rt_status >> 16)) == 0x00000040L;
    }

    public boolean PAPER_NEAREND() {
        return (0x00000008L & (rt_status >> 24)) == 0x00000008L;
    }

    public boolean PAPER_TAKEOUT() {
        return (0x00000004L & (rt_status >> 24)) == 0x00000004L;
    }

    @Override
    public String toString() {
        // Prints the four bytes low first as hex, then tags for only five of the flags; for
        // example, 0x00002000 yields "RTStatus: 00 20 00 00 [NOPAPER]".
        String s = String.format("RTStatus: %02x %02x %02x %02x ", (rt_status >> 0) & 0xffL, (rt_status >> 8) & 0xffL, (rt_status >> 16) & 0xffL, (rt_status >> 24) & 0xffL);
        if(this.CUTTER_ERROR()) {
            s += "[CUTTER_ERROR]";
        }
        if(this.DEGREE_OR_VOLTAGE_OVERRANGE()) {
            s += "[DEGREE_OR_VOLTAGE_OVERRANGE]";
        }
        if(this.COVERUP()) {
            s += "[COVERUP]";
        }
        if(this.NOPAPER()) {
            s += "[NOPAPER]";
        }
        if(this.PAPER_NEAREND()) {
            s += "[PAPER_NEAREND]";
        }
        return s;
    }
}
