/*
 * Gives each publish state a fixed int code, and getByValue turns a code back into its state by a
 * linear search of values().
 */
package com.hpplay.sdk.sink.api;

/**
 * Whether the device can publish the service over BLE advertising, and how a publish ended.
 * 11 to 15 are the advertise failures (AdvertiseCallback error codes + 10).
 */
public enum BleAdvertisePublishState {
    BLE_ADVERTISE_PUBLISH_SUCCESS(0),
    BLE_ADVERTISE_SUPPORTED(1),
    BLE_ADVERTISE_NOT_SET_ENABLE(2),
    BLE_ADVERTISE_PERMISSION_DENIED(3),
    BLE_ADVERTISE_NO_SUPPORT_ANDROID_SDK_LOWER(4),
    BLE_ADVERTISE_NO_SUPPORT_BT_DEVICE(5),
    BLE_ADVERTISE_NO_SUPPORT_BLE_DEVICE(6),
    BLE_ADVERTISE_BT_TURNED_OFF(7),
    BLE_ADVERTISE_UNKNOWN_ERROR(8),
    /**
     * AdvertiseCallback's data-too-large code 1 plus 10 gives 11.
     */
    BLE_ADVERTISE_FAILED_DATA_TOO_LARGE(11),
    BLE_ADVERTISE_FAILED_TOO_MANY_ADVERTISERS(12),
    BLE_ADVERTISE_FAILED_ALREADY_STARTED(13),
    BLE_ADVERTISE_FAILED_INTERNAL_ERROR(14),
    BLE_ADVERTISE_FAILED_FEATURE_UNSUPPORTED(15);

    private final int value;

    BleAdvertisePublishState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BleAdvertisePublishState getByValue(int value) {
        for (BleAdvertisePublishState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        // Codes with no constant, such as 9 or 10, fall back to BLE_ADVERTISE_UNKNOWN_ERROR, so
        // callers never get null.
        return BLE_ADVERTISE_UNKNOWN_ERROR;
    }
}
