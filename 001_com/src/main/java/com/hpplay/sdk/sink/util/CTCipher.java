/*
 * Scrambles a string by columnar transposition keyed on the bytes of mKey, and reverses it. Both
 * encipher and decrypt first rank the key bytes in ascending order into PmaxSeat. encipher then
 * reads the text column by column in rank order, and decrypt writes the received characters back
 * into those same columns, so a round trip works only when both sides hold the same key.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

public class CTCipher
{
    /**
     * Used only as bytes: its length sets the number of columns and the order of its bytes sets
     * the order of the columns.
     */
    private String mKey = "";

    public CTCipher(String key)
    {
        mKey = key;
    }

    //提供key和要加密的内容，返回加密后的内容。
    public String encrypt(String incontent)
    {
        return encipher(incontent);
    }

    /********************************************
     1.predefinedQbit - Key 的字节，计算过程中会被改写
     2.PmaxSeat - 根据key字节大小算出的各位置排序名次，用于后面排列数据
     ******************************************/

    private String encipher(String content)
    {
        String result = "";
        // An empty key or empty text gives an empty string instead of an error.
        if (TextUtils.isEmpty(mKey) || TextUtils.isEmpty(content))
        {
            return result;
        }
        byte[] predefinedQbit = mKey.getBytes();
        int schemaSize = predefinedQbit.length;

        //这些预定义排序
        //PmaxSeat - 数组下标表示key中的位置，其值表示该位置字符的排序名次，值从0~schemaSize-1
        int[] PmaxSeat = new int[schemaSize];
        byte tempbyte;
        int Mseat;

        // Each pass takes the smallest byte not yet ranked and gives its position rank i. Ties go
        // to the earliest position, because only a strictly smaller byte replaces the candidate.
        // For example, key "BA" gives PmaxSeat = {1, 0}.
        for (int i = 0; i < (schemaSize); i++)//encode predefinedQbit
        {
            //从第一个开始，找到一个比 -1 大的数
            //设下一个最小的的第几位，记录该最小数的位置
            for (Mseat = tempbyte = 0; Mseat < (schemaSize); Mseat++)
            {
                if (predefinedQbit[Mseat] >= 0)
                {
                    tempbyte = predefinedQbit[Mseat];
                    break;
                }
            }
            //计算最小数
            for (int j = 0; j < (schemaSize); j++)
            {
                if (predefinedQbit[j] >= 0)
                {
                    if (predefinedQbit[j] < tempbyte)
                    {
                        tempbyte = predefinedQbit[j];
                        Mseat = j;
                    }
                }
            }

            // Marks the chosen byte as used, which is why both search loops skip negative bytes.
            predefinedQbit[Mseat] = -1;
            PmaxSeat[Mseat] = i;
        }

        //以下是encipher
        for (int i = 0; i < schemaSize; i++)
        {
            int nextQuantity = getArrayIndex(PmaxSeat, i);
            if (nextQuantity < 0)
            {
                return "";
            }

            // Column c holds characters c, c+n, c+2n and so on, where n is the key length. With
            // key "BA" and text "abcd", rank 0 is column 1 and gives "bd", then column 0 gives
            // "ac", so the result is "bdac".
            for (int j = 0; (nextQuantity + j * (schemaSize)) < content.length(); j++)
            {
                result += content.charAt(nextQuantity + j * (schemaSize));
            }
        }

        return result;
    }

    /**
     * Returns the first index holding value, or -1 when no index does.
     */
    private int getArrayIndex(int[] array, int value)
    {
        for (int i = 0; i < array.length; i++)
        {
            if (value == array[i])
            {
                return i;
            }
        }
        return -1;
    }

    public String decrypt(String content)
    {
        byte[] predefinedQbit = mKey.getBytes();//predefinedQbit形成
        int schemaSize = predefinedQbit.length;//取得key长，确定加密字符串的矩阵维数

        //这些预定义排序
        int[] PmaxSeat = new int[schemaSize];//PmaxSeat - 数组下标表示key中的位置，其值表示该位置字符的排序名次，值从0~schemaSize-1

        byte tempbyte;
        int Mseat;

        for (int i = 0; i < schemaSize; i++)//encode predefinedQbit
        {
            //从第一个开始，找到一个比 -1 大的数
            //设下一个最小的的第几位，记录该最小数的位置
            for (Mseat = tempbyte = 0; Mseat < (schemaSize); Mseat++)
            {
                if (predefinedQbit[Mseat] >= 0)
                {
                    tempbyte = predefinedQbit[Mseat];
                    break;
                }
            }
            //计算最小数
            for (int j = 0; j < (schemaSize); j++)
            {
                if (predefinedQbit[j] >= 0)
                {
                    if (predefinedQbit[j] < tempbyte)
                    {
                        tempbyte = predefinedQbit[j];
                        Mseat = j;
                    }
                }
            }

            predefinedQbit[Mseat] = -1;
            PmaxSeat[Mseat] = i;
        }

        //以上是根据key解出密钥的顺序

        //以下是用密钥解出正常的字符串
        //rearrange_Qbit保存PmaxSeat的下标
        int[] rearrange_Qbit = new int[schemaSize];
        // Inverts PmaxSeat so that rearrange_Qbit[r] is the column with rank r, which is the order
        // encipher emitted the columns in.
        for (int l = 0; l < schemaSize; l++)
        {
            rearrange_Qbit[l] = getArrayIndex(PmaxSeat, l);
        }

        char[] unpencoded = new char[content.length()];//Unpencoded：解密后的明文,字符串数组

        //encipher时的顺序
        int sChar = 0;
        // Reads content in sequence and refills each column in rank order. For "bdac" with key
        // "BA", "bd" goes to indexes 1 and 3 and "ac" goes to 0 and 2, which restores "abcd".
        for (int i = 0; i < rearrange_Qbit.length; i++)
        {
            for (int j = 0; (rearrange_Qbit[i] + j * (rearrange_Qbit.length)) < content.length(); j++)
            {
                unpencoded[rearrange_Qbit[i] + j * (rearrange_Qbit.length)] = content.charAt(sChar);
                sChar++;
            }
        }

        return new String(unpencoded);
    }

    //整个函数返回明文
}
