/*
 * Converts a byte string into a string of letters and back, using a 16-byte key. Encoding picks a
 * random start byte. Each output byte is the previous output XOR a key byte XOR the source byte,
 * and the key index comes from the previous output and the position. Every byte is written as two
 * letters: 'A' plus the high nibble, then 'a' plus the low nibble. Decoding reads the letters in
 * pairs and uses each pair's predecessor as the previous output, so both sides must use the same
 * key.
 */
package com.velleno.pushcore;

import java.util.Arrays;
import java.util.Random;

public class WiPN_StringEncDec {
    /**
     * 返回结果<0时，代表enc编码失败
     * @param key 16 byte
     * @param enc 解码串
     * @param dec 解码目标串
     */
    public int iPN_StringDnc(byte[] key,byte[] enc,byte[] dec,int dec_size) {
        String strtmp = new String(enc);
        int keytmp[] = new int[17];

        int enc_len = 0;
        for(int i = 0;i < enc.length;i ++) {
            if(enc[i] == '\0') {
                break;
            }
            enc_len++;
        }
        // Worked case: a 3-byte source encodes to 8 letters (2 for the random start plus 6), so
        // dec_len is 4 and the loop below produces 3 bytes.
        int dec_len = enc_len / 2;
        if(dec_size < dec_len) {
            return -1;
        }
        if(enc_len %2 == 1) {
            return -1;
        }

        for(int i = 0;i < 16;i ++) {
            keytmp[i] = key[i];
        }
        Arrays.fill(dec,(byte)0);


        int k = 0;
        int tmp = 0;
        int fre = 0;
        int _tmp = 0;
        fre += (enc[0]-'A') << 4;
        tmp = enc[1] - 'a';
        fre += tmp;
        tmp = fre;
        for(int i = 0;i < dec_len-1;i ++) {
            fre = (enc[i*2+2]-'A') << 4;
            _tmp = enc[i*2+3] - 'a';
            fre += _tmp;

            // Same index rule as the encoder: with a previous value of 30 at i 0, (30%23)*30 is
            // 210, and 210%16 is 2.
            k = (tmp%23) * tmp + i;
            k %= 16;
            dec[i] = (byte) (tmp^(keytmp[k]^fre));
            if((dec[i] > 127) || (dec[i] < 32)) {
                return -1;
            }

            tmp = fre;
        }


        strtmp = new String(dec);

        return 0;
    }

    /**
     * 成功返回0
     * @param key 16 byte
     * @param src 原始串
     * @param enc 编码目标串
     */
    public int iPN_StringEnc(byte[] key,byte[] src,byte[]enc,int enc_size) {
        String strtmp = new String(src);
        int keytmp[] = new int[17];

        // Two letters per byte, plus two for the random start, plus one for a trailing zero: a
        // 5-byte source needs 13.
        if(enc_size < src.length * 2 + 3) {
            return -1;
        }

        for(int i = 0;i < 16;i ++) {
            keytmp[i] = key[i];
        }
        Random rand = new Random();
        rand.setSeed(System.currentTimeMillis());
        int random =  (rand.nextInt() & 0x7fffffff) %256;
        int k = 0;
        int tmp = random;
        Arrays.fill(enc,(byte)0);
        enc[0] = (byte)((random&0xf0) >> 4);
        enc[0] += 'A';
        enc[1] = (byte)(random&0x0f);
        enc[1] += 'a';

        for(int i = 0;i < src.length;i ++) {
            k = (tmp%23) * tmp + i;
            k %= 16;
            tmp = tmp^(keytmp[k]^src[i]);

            enc[2+i*2] = (byte)((tmp&0xf0) >> 4);
            enc[2+i*2] += 'A';
            enc[3+i*2] = (byte)(tmp&0x0f);
            enc[3+i*2] += 'a';
        }
        strtmp = new String(enc);
        return 0;
    }
}
