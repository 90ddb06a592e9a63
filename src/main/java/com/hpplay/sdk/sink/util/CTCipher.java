/*
 * Rearranges a string's characters by a key, as a columnar transposition. The key's bytes are
 * ranked in ascending order and the text is split into as many columns as the key has bytes.
 * Encrypt reads the columns out in rank order, and decrypt writes them back. Both methods rebuild
 * the same ranking from mKey, so decrypt only restores text that was made with the same key.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

/**
 * CT加密解密算法类
 */
public class CTCipher {

    private String mKey = "";

    public CTCipher(String keyString) {
        this.mKey = keyString;
    }

    /**
     * ct加密
     */
    public String encrypt(String str) {
        return encipher(str);
    }

    private String encipher(String str) {
        if (!TextUtils.isEmpty(mKey) && !TextUtils.isEmpty(str)) {
            byte tmpKey[] = mKey.getBytes();
            int tmpSub[] = new int[tmpKey.length];
            byte minkey = -1;
            int minsub = -1;

            // Each pass picks the smallest byte not yet used and marks it -1 so later passes skip
            // it; ties go to the lower index because the comparison is strict. Key "BA" gives
            // tmpSub [1, 0]: index 1 (65) ranks first and index 0 (66) second.
            for (int i = 0; i < tmpKey.length; i++) {
                minkey = -1;
                minsub = -1;

                for (int j = 0; j < tmpKey.length; j++) {
                    if (tmpKey[j] >= 0) {
                        minkey = tmpKey[j];
                        minsub = j;
                        break;
                    }
                }

                for (int j = 0; j < tmpKey.length; ++j) {
                    if (tmpKey[j] >= 0 && tmpKey[j] < minkey) {
                        minkey = tmpKey[j];
                        minsub = j;
                    }
                }

                tmpKey[minsub] = -1;
                tmpSub[minsub] = i;
            }

            int len = tmpKey.length;
            String encryptStr = "";

            // Column subindex holds positions subindex, subindex+len, and so on. With key "BA",
            // "abcd" yields "bd" and then "ac", giving "bdac".
            for (int i = 0; i < tmpKey.length; ++i) {
                int subindex = this.getArrayIndex(tmpSub, i);
                if (subindex < 0) {
                    return "";
                }

                for (int j = 0; subindex + j * len < str.length(); ++j) {
                    encryptStr = encryptStr + str.charAt(subindex + j * len);
                }
            }

            return encryptStr;
        } else {
            return "";
        }
    }

    /**
     * Linear search that returns the first position holding value, or -1 when it is absent.
     */
    private int getArrayIndex(int[] arr, int value) {
        for (int i = 0; i < arr.length; ++i) {
            if (value == arr[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * ct解密
     */
    public String decrypt(String str) {

        byte tmpKey[] = mKey.getBytes();
        int tmpSub[] = new int[tmpKey.length];
        byte minkey = -1;
        int minsub = -1;

        for (int i = 0; i < tmpKey.length; ++i) {
            minkey = -1;
            minsub = -1;

            int pos;
            for (pos = 0; pos < tmpKey.length; ++pos) {
                if (tmpKey[pos] >= 0) {
                    minkey = tmpKey[pos];
                    minsub = pos;
                    break;
                }
            }

            for (pos = 0; pos < tmpKey.length; ++pos) {
                if (tmpKey[pos] >= 0 && tmpKey[pos] < minkey) {
                    minkey = tmpKey[pos];
                    minsub = pos;
                }
            }

            tmpKey[minsub] = -1;
            tmpSub[minsub] = i;
        }

        int len = tmpKey.length;
        int disSub[] = new int[len];

        // disSub[r] is the column with rank r, which is the order encrypt read the columns in.
        for (int i = 0; i < tmpKey.length; ++i) {
            disSub[i] = this.getArrayIndex(tmpSub, i);
        }

        char[] decryptChars = new char[str.length()];
        int index = 0;

        // Consumes the input in order and places each run back into its column's positions. With
        // key "BA", "bdac" puts b and d at 1 and 3, then a and c at 0 and 2, restoring "abcd".
        for (int ii = 0; ii < len; ++ii) {
            for (int iii = 0; disSub[ii] + iii * len < str.length(); ++iii) {
                decryptChars[disSub[ii] + iii * len] = str.charAt(index++);
            }
        }

        return new String(decryptChars);
    }

}
