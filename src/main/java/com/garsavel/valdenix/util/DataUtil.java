/*
 * Static helpers for raw bytes: loading a file into memory, writing bytes to a file, joining
 * arrays, packing a long, logging and parsing hex, and decoding a zero-terminated GBK buffer. No
 * state is shared between the methods. Both file methods print and swallow I/O exceptions; only
 * File2byte signals failure, by returning null.
 */
package com.garsavel.valdenix.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public
class DataUtil {
    public static
    byte[] File2byte (File tradeFile) {

        try {
            FileInputStream fis = new FileInputStream(tradeFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of file, so a file of any
            // length loads without knowing its size first.
            while ((len = fis.read ( buffer )) != -1) {
                bos.write ( buffer,0,len );

            }
            fis.close ();
            bos.close ();
            // ByteArrayOutputStream.close has no effect, so reading its bytes after closing is
            // valid.
            return bos.toByteArray ();
        }catch (FileNotFoundException e){
            e.printStackTrace ();
        }catch (IOException e) {
            e.printStackTrace ();
        }
        return null;
    }
    /**
     * 合并数组
     */
    public static
    byte[] concat(byte[] data1, byte[] data2){
        // Length is the sum of both inputs; for example 3 and 2 bytes give 5, with data2 starting
        // at index 3.
        byte[] data3 = new byte[data1.length+data2.length];
        System.arraycopy ( data1,0,data3,0,data1.length );
        System.arraycopy ( data2,0,data3,data1.length,data2.length );
        return data3;
    }

    /**
     * ByteBuffer is big-endian by default, so 258L becomes 00 00 00 00 00 00 01 02.
     */
    public static
    byte[] longToBytes(long x) {
        // 每次调用用自己的缓冲区，返回的数组不会被下一次调用覆盖
        return ByteBuffer.allocate(8).putLong(0, x).array();
    }


    public static
    void logHex(byte[] value){
        //打印出日志
        StringBuilder sb = new StringBuilder();
        sb.append("[");

        for (byte bytechar : value){
            // Masking makes the byte unsigned, so -1 prints as ff rather than as a negative
            // number.
            int aa = bytechar & 0xff;
            String sXY = Integer.toHexString(aa);
            if (sXY.length() == 1){
                sXY = "0" + sXY;
            }
            sb.append(sXY);
            sb.append(" ");
        }
        // Drops the trailing space; for an empty array it removes the opening bracket instead,
        // leaving just ].
        sb.deleteCharAt(sb.length()-1);
        sb.append("]");
        Log.e("lee",sb.toString());
    }

    public static
    File bytesToFile(byte[] response,String path, String fileName){
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        File file = null;
        try{
            // The name is appended to path as is, so path must end with a separator for the file
            // to land inside that directory.
            file = new File( path+ fileName);
            if(!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(response);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // The buffered stream is closed first so its pending bytes flush into fos.
            if(bos != null){
                try{
                    bos.close();
                }catch(IOException e1){
                    e1.printStackTrace();
                }
            }
            if(fos != null){
                try{
                    fos.close();
                }catch(IOException e1){
                    e1.printStackTrace();
                }
            }
        }
        return file;
    }
    public static
    int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        // Reads from the last character with weight 16^(max-i): "1F" gives 15*1 + 1*16 = 31, and
        // an empty string gives 0.
        for (int i=max;i>0;i--) {
            char c = hex.charAt(i-1);
            int algorism = 0;
            if (c>='0'&&c<='9') {
                algorism = c - '0';
            } else {
                // 'A' is 65, so subtracting 55 maps A..F to 10..15 after the upper-casing above.
                algorism = c - 55;
            }
            result += Math.pow(16, max-i) * algorism;
        }
        return result;
    }
    public static  String byteToString(byte[] text) {
        int len = text.length;
        // Decoding stops at the first zero byte, so {0x41,0x42,0x00,0x43} gives "AB"; with no zero
        // byte the whole array is used.
        for (int i=0;i<text.length;i++){
            if (text [i]== (byte) 0x00){
                len = i;
                break;
            }
        }
        byte[] temp = new byte[len];
        Arrays.fill(temp,(byte) 0x00);
        System.arraycopy(text,0,temp,0,len);
        String mes = "";
        try{
            mes = new String(temp,"GBK");
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return mes;
    }
}
