package com.obbevio.araz;

/**
 * Lines the Stalker can speak. The ordinal is sent over the network, so the
 * order of the constants matters.
 */
public enum VoiceLine {
    DONT_LOOK_BEHIND("arkana_bakma"),
    IM_WATCHING_YOU("seni_izliyorum"),
    IM_HERE("buradayim"),
    DONT_SLEEP("uyuma"),
    I_SAW_YOU("seni_gordum"),
    YOURE_NOT_ALONE("yalniz_degilsin"),
    IM_LEARNING_YOU("seni_ogreniyorum"),
    WHERE_ARE_YOU("neredesin"),
    IM_COMING("geliyorum"),
    DID_YOU_CLOSE_THE_DOOR("kapiyi_kapattin_mi"),
    DONT_LOOK_AT_ME("bana_bakma"),
    /**
     * New lines go only at the end. Reordering or inserting shifts the ordinals that the client
     * decodes.
     */
    DONT_GO("gitme");

    private final String soundName;

    VoiceLine(String soundName) {
        this.soundName = soundName;
    }

    public String soundName() {
        return soundName;
    }

    /**
     * Returns null for an out-of-range ordinal, so callers decoding network input must handle
     * null.
     */
    public static VoiceLine byIndex(int index) {
        VoiceLine[] all = values();
        return index >= 0 && index < all.length ? all[index] : null;
    }
}
