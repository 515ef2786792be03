/*
 * Phonetic filter buckets: ten single kana rows, one combined ya-ra-wa row, plus OTHER and LATIN.
 */
package com.allaza.agephonecrmapi

enum class PhoneticFilter {
    KANA_A_DAN,
    KANA_KA_DAN,
    KANA_SA_DAN,
    KANA_TA_DAN,
    KANA_NA_DAN,
    KANA_HA_DAN,
    KANA_MA_DAN,
    KANA_YA_DAN,
    KANA_RA_DAN,
    KANA_WA_DAN,
    KANA_YA_RA_WA_DAN,
    OTHER,
    LATIN,
}
