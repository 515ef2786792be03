/*
 * Declares the SIP audio codecs the app knows, each paired with an identifier string and a
 * display-label resource, and a lookup from identifier back to codec. Two static blocks run in
 * textual order at class load: the first builds a read-only codec-to-flag map from fixed entries
 * and from profile switches, and the second copies the codecs flagged true into a read-only set.
 * Callers read both results through the two static getters.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SipCodecSettings {
    public enum Codec {
        PCMU("pcmu", R.string.codec_pcmu),
        PCMA("pcma", R.string.codec_pcma),
        SPEEX_8000("speex/8000", R.string.codec_speex_8000),
        SPEEX_16000("speex/16000", R.string.codec_speex_16000),
        SPEEX_32000("speex/32000", R.string.codec_speex_32000),
        SILK_8000("SILK/8000", R.string.codec_silk_8000),
        SILK_12000("SILK/12000", R.string.codec_silk_12000),
        SILK_16000("SILK/16000", R.string.codec_silk_16000),
        SILK_24000("SILK/24000", R.string.codec_silk_24000),
        ILBC("ilbc", R.string.codec_ilbc),
        OPUS("opus", R.string.codec_opus),
        GSM("gsm", R.string.codec_gsm),
        G722("g722", R.string.codec_g722),
        G729("g729", R.string.codec_g729),
        AMR("amr", R.string.codec_amr),
        L16("l16", R.string.codec_l16);

        String internalIdentifier;
        int translationResourceId;

        /**
         * Filled by the static block below, which runs after every constant exists. Lookups are
         * exact and case-sensitive, so "SILK/8000" finds SILK_8000 but "silk/8000" finds nothing.
         */
        private static HashMap<String, Codec> internalIdentifierToCodecMapping = new HashMap<String, Codec>();

        static {
            for (Codec codec : Codec.values()) {
                internalIdentifierToCodecMapping.put(codec.getInternalIdentifier(), codec);
            }
        }

        Codec(String internalIdentifier, int translationResourceId) {
            this.internalIdentifier = internalIdentifier;
            this.translationResourceId = translationResourceId;
        }

        public String getInternalIdentifier() {
            return internalIdentifier;
        }

        public int getTranslationResourceId() {
            return this.translationResourceId;
        }

        public String getValueForDisplay() {
            return StringFormatter.getString(this.translationResourceId);
        }

        /**
         * An unknown identifier throws ObjectNotAccessibleException instead of returning null. So
         * does null, because the map holds no null key.
         */
        public static Codec fromInternalIdentifier(String stringValue) throws ObjectNotAccessibleException {
            Codec codec = Codec.internalIdentifierToCodecMapping.get(stringValue);
            if (codec != null) {
                return codec;
            } else {
                throw new ObjectNotAccessibleException();
            }
        }
    }

    /**
     * Filled mutable in the block below, then replaced by a read-only view, so callers of
     * getExistingCodecs cannot change it. Being a HashMap, its iteration order does not follow
     * insertion order.
     */
    private static Map<Codec, Boolean> existingCodecs = new HashMap<Codec, Boolean>();
    static {
        // Mandatory: PCMU and PCMA
        existingCodecs.put(Codec.PCMU, true);
        existingCodecs.put(Codec.PCMA, true);

        // Profile dependent
        if (AGEphoneProfile.enableCodecSilk()) {
            existingCodecs.put(Codec.SILK_8000, true);
            existingCodecs.put(Codec.SILK_12000, true);
            existingCodecs.put(Codec.SILK_16000, true);
        }
        if (AGEphoneProfile.enableCodecSpeex()) {
            existingCodecs.put(Codec.SPEEX_8000, true);
            existingCodecs.put(Codec.SPEEX_16000, true);
        }
        if (AGEphoneProfile.enableCodecIlbc()) {
            existingCodecs.put(Codec.ILBC, true);
        }
        if (AGEphoneProfile.enableCodecOpus()) {
            existingCodecs.put(Codec.OPUS, true);
        }

        // Additional optional codecs
        existingCodecs.put(Codec.GSM, true);
        existingCodecs.put(Codec.G722, true);

        // Must stay the last step of this block, since any put after wrapping would throw
        // UnsupportedOperationException.
        existingCodecs = Collections.unmodifiableMap(existingCodecs);
    }

    private static Set<Codec> availableCodecSet = new HashSet<SipCodecSettings.Codec>();

    static {
        // Depends on the block above having run first, which static initializers guarantee by
        // textual order; moving this block earlier would iterate an empty map. Only entries mapped
        // to true are copied, and every entry is currently true, so the set equals the map's key
        // set.
        for (Map.Entry<Codec, Boolean> entry : existingCodecs.entrySet()) {
            Codec codec = entry.getKey();
            if (entry.getValue()) {
                availableCodecSet.add(codec);
            }
        }

        availableCodecSet = Collections.unmodifiableSet(availableCodecSet);
    }

    public static Map<Codec, Boolean> getExistingCodecs() {
        return existingCodecs;
    }

    public static Set<Codec> getAvailableCodecSet() {
        return availableCodecSet;
    }
}
