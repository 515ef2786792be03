/*
 * Builds the DataMap for one wear message: the constructor puts the action name under Keys.ACTION,
 * and each put stores a value under its key enum constant's name, so one builder uses keys from a
 * single enum. The conditional overloads call the supplier and skip the put when it yields false.
 * build() returns the builder's own map, so puts after build still change it.
 */
package com.allaza.agephone.wear;

import com.google.android.gms.wearable.DataMap;
import com.google.common.base.Supplier;

class WearDataBuilder<KEY_CLASS extends Enum<KEY_CLASS>> {
    private DataMap dataMap;

    WearDataBuilder(Keys.RemoteActions action) {
        dataMap = new DataMap();
        dataMap.putString(Keys.ACTION, action.name());
    }

    WearDataBuilder<KEY_CLASS> putString(KEY_CLASS key, String value) {
        dataMap.putString(key.name(), value);
        return this;
    }

    WearDataBuilder<KEY_CLASS> putString(Supplier<Boolean> condition, KEY_CLASS key, String value) {
        if (condition.get()) {
            putString(key, value);
        }
        return this;
    }

    WearDataBuilder<KEY_CLASS> putInt(KEY_CLASS key, int value) {
        dataMap.putInt(key.name(), value);
        return this;
    }

    WearDataBuilder<KEY_CLASS> putInt(Supplier<Boolean> condition, KEY_CLASS key, int value) {
        if (condition.get()) {
            putInt(key, value);
        }
        return this;
    }

    WearDataBuilder<KEY_CLASS> putByteArray(KEY_CLASS key, byte[] value) {
        dataMap.putByteArray(key.name(), value);
        return this;
    }

    WearDataBuilder<KEY_CLASS> putByteArray(Supplier<Boolean> condition, KEY_CLASS key, byte[] value) {
        if (condition.get()) {
            putByteArray(key, value);
        }
        return this;
    }

    DataMap build() {
        return dataMap;
    }
}
