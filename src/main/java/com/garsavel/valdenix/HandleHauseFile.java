/*
 * Converts a little-endian binary word-book file to and from JSON. The file starts with a 160-byte
 * header: a zero-padded 32-byte id, eighteen 4-byte ints and 56 reserved bytes. Word items follow,
 * each framed by a 2-byte length at both ends, then per-unit word lists, unit records and a book
 * record whose position the header's bookoff field holds. JxwhauseToJsonStr reads the header into
 * static fields, walks the items, then follows bookoff to the book and unit records.
 * JsonHeadStrToJxwhause builds a file from a unit/word outline by appending sections and seeking
 * back to fill in counts and offsets, while JsonStrToJxwhause takes the reader's JSON shape.
 */
package com.garsavel.valdenix;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// jxwhause文件与JSON之间的相互转换
public class HandleHauseFile {
    /**
     * JSON keys: the long names mirror the header fields in file order, and the one-letter keys
     * name the fields of a word item.
     */
    public static final String JXWHAUSE_DETAILS = "details";  
    public static final String JXWHAUSE_BOOKID = "bookid";
    public static final String JXWHAUSE_ALL = "all";
    public static final String JXWHAUSE_CUR = "cur";
    public static final String JXWHAUSE_TNUM = "tnum";
    public static final String JXWHAUSE_RNUM = "rnum";
    public static final String JXWHAUSE_STAM = "stam";
    public static final String JXWHAUSE_FTAM = "ftam";
    public static final String JXWHAUSE_FCNT = "fcnt";
    public static final String JXWHAUSE_FALL = "fall";
    public static final String JXWHAUSE_FSTART = "fstart";
    public static final String JXWHAUSE_RINDEX = "rindex";
    public static final String JXWHAUSE_RCOUNT = "rcount";
    public static final String JXWHAUSE_NINDEX = "nindex";
    public static final String JXWHAUSE_NOFFSET = "noffset";
    public static final String JXWHAUSE_NENDSET = "nendset";
    public static final String JXWHAUSE_RLSTOFF = "rlstoff";
    public static final String JXWHAUSE_RLSTLEN = "rlstlen";
    public static final String JXWHAUSE_VERSION = "version";
    public static final String JXWHAUSE_BOOKOFF = "bookoff";
    public static final String JXWHAUSE_WORDS = "words";
    public static final String JXWHAUSE_SIDX = "s";
    public static final String JXWHAUSE_WIDX = "w";
    public static final String JXWHAUSE_TYPE = "t";
    public static final String JXWHAUSE_STAMP = "p";
    public static final String JXWHAUSE_CONTENT = "k";
    public static final String JXWHAUSE_RS = "r";
    public static final String JXWHAUSE_RV = "v";
    public static final String JXWHAUSE_MIDX = "m";
    public static final String JXWHAUSE_BOOKINFO = "bookinfo";


    /**
     * Header widths in file order: 32 + 18 × 4 + 56 = 160 bytes, so the all field sits at offset
     * 32 and the first word item at 160.
     */
    private static final int bookId_len = 32;
    private static final int all_len = 4;
    private static final int cur_len = 4;
    private static final int tnum_len = 4;
    private static final int rnum_len = 4;
    private static final int stam_len = 4;
    private static final int ftam_len = 4;
    private static final int fcnt_len = 4;
    private static final int fall_len = 4;
    private static final int fstart_len = 4;
    private static final int rindex_len = 4;
    private static final int rcount_len = 4;
    private static final int nindex_len = 4;
    private static final int noffset_len = 4;
    private static final int nendset_len = 4;
    private static final int rlstoffset_len = 4;
    private static final int rlstlen_len = 4;
    private static final int version_len = 4;
    private static final int bookoffse_len = 4;
    private static final int reserve2_len = 56;
    

    /**
     * Unit and book records are length, count, index, 4-byte offset, name, then length again,
     * which is the 12 bytes of overhead that the reader subtracts and the writers add.
     */
    private static final short index_len = 2;
    private static final short bookindex_len = 2;
    private static final short cnt_len = 2;
    private static final short unitNum_len = 2;
    private static final int offset_len = 4;

    /**
     * One-byte fields decode to 0–255 and 2-byte fields to 0–65535, because conversionNumber never
     * sign-extends below 4 bytes.
     */
    private static final short itemlen_len = 2;
    private static final short sidx_len = 1;
    private static final short widx_len = 2;
    private static final short type_len = 1;
    private static final short rs_len = 1;
    private static final short rv_len = 1;
    private static final short midx_len = 1;
    private static final int timesstamp_len = 4;

    
    /**
     *	Item
     *	[ItemLen+M+S+W+T+R+V+P+content(可变)+ItemLen]
     *	2 1 1 2 1 1 1 4 ... 2
     */
    private static final short item_len = 2;
    /**
     * Fixed overhead of a word item, 15 bytes in all; the stored item length is the content bytes
     * plus this, e.g. a 3-byte word is stored with length 18.
     */
    private static final int sitem_len = itemlen_len + midx_len + sidx_len + widx_len + type_len + rs_len + rv_len + timesstamp_len + itemlen_len;

    /**
     * Header values from the latest read, shared by every call; JxwhauseBookInfoToJsonStr seeks to
     * bookoffset, so the header has to be read first.
     */
    static String bookId;
    static int all;
    static int cur;
    static int tnum;
    static int rnum;
    static int stam;
    static int ftam;
    static int fcnt;
    static int fall;
    static int fstart;
    static int rindex;
    static int rcount;
    static int nindex;
    static int noffset;
    static int nendset;
    static int rlstoffset;
    static int rlstlen;
    static int version;
    static int bookoffset;
    static int reserve;

    /**
     * Expects the pointer at 0, as on a freshly opened file, and reads each field in file order
     * because each read continues where the last stopped. Values go both into o and into the
     * static fields, and the returned all is the number of word items that follow.
     */
    private static int JxwhauseHeaderToJsonStr(JSONObject o, RandomAccessFile in) throws Exception{
        byte[] b;
        int offset = 0;
        b = new byte[bookId_len];

        // offset is the id length without padding, e.g. "abc" padded to 32 bytes gives 3; the
        // bytes decode with the platform default charset, the same one the writers encode with.
        offset = getValidLen(in, b);
        o.put(JXWHAUSE_BOOKID, bookId = new String(b, 0, offset));
        
        // Skips any padding getValidLen left unread, so all is read at offset 32 whether or not
        // the id filled its 32 bytes.
        in.seek(bookId_len);

        b = new byte[all_len];
        in.read(b);
        o.put(JXWHAUSE_ALL, all = conversionNumber(b));

        b = new byte[cur_len];
        in.read(b);
        o.put(JXWHAUSE_CUR, cur = conversionNumber(b));

        b = new byte[tnum_len];
        in.read(b);
        o.put(JXWHAUSE_TNUM, tnum = conversionNumber(b));

        b = new byte[rnum_len];
        in.read(b);
        o.put(JXWHAUSE_RNUM, rnum = conversionNumber(b));

        b = new byte[stam_len];
        in.read(b);
        o.put(JXWHAUSE_STAM, stam = conversionNumber(b));

        b = new byte[ftam_len];
        in.read(b);
        o.put(JXWHAUSE_FTAM, ftam = conversionNumber(b));

        b = new byte[fcnt_len];
        in.read(b);
        o.put(JXWHAUSE_FCNT, fcnt = conversionNumber(b));

        b = new byte[fall_len];
        in.read(b);
        o.put(JXWHAUSE_FALL, fall = conversionNumber(b));

        b = new byte[fstart_len];
        in.read(b);
        o.put(JXWHAUSE_FSTART, fstart = conversionNumber(b));

        b = new byte[rindex_len];
        in.read(b);
        o.put(JXWHAUSE_RINDEX, rindex = conversionNumber(b));

        b = new byte[rcount_len];
        in.read(b);
        o.put(JXWHAUSE_RCOUNT, rcount = conversionNumber(b));

        b = new byte[nindex_len];
        in.read(b);
        o.put(JXWHAUSE_NINDEX, nindex = conversionNumber(b));

        b = new byte[noffset_len];
        in.read(b);
        o.put(JXWHAUSE_NOFFSET, noffset = conversionNumber(b));

        b = new byte[nendset_len];
        in.read(b);
        o.put(JXWHAUSE_NENDSET, nendset = conversionNumber(b));

        b = new byte[rlstoffset_len];
        in.read(b);
        o.put(JXWHAUSE_RLSTOFF, rlstoffset = conversionNumber(b));

        b = new byte[rlstlen_len];
        in.read(b);
        o.put(JXWHAUSE_RLSTLEN, rlstlen = conversionNumber(b));

        b = new byte[version_len];
        in.read(b);
        o.put(JXWHAUSE_VERSION, version = conversionNumber(b));

        b = new byte[bookoffse_len];
        in.read(b);
        o.put(JXWHAUSE_BOOKOFF, bookoffset = conversionNumber(b));

        // The reserved bytes are dropped, leaving the pointer at 160, where the first word item
        // starts.
        b = new byte[reserve2_len];
        in.read(b);
        
        return all;
    }

    /**
     * Reads the item at the current position and leaves the pointer just past its trailing length,
     * so repeated calls walk the items in order.
     */
    private static JSONObject JxwhauseItemToJsonStr(RandomAccessFile in) throws Exception{
        JSONObject o_w = new JSONObject();
        byte[] b;
        int offset = 0;

        b = new byte[itemlen_len];
        in.read(b);
        // The leading length covers the whole item, so the content size is this minus the 15-byte
        // overhead.
        offset = conversionNumber(b);

        b = new byte[midx_len];
        in.read(b);
        o_w.put(JXWHAUSE_MIDX, conversionNumber(b));

        b = new byte[sidx_len];
        in.read(b);
        o_w.put(JXWHAUSE_SIDX, conversionNumber(b));

        b = new byte[widx_len];
        in.read(b);
        o_w.put(JXWHAUSE_WIDX, conversionNumber(b));

        b = new byte[type_len];
        in.read(b);
        o_w.put(JXWHAUSE_TYPE, conversionNumber(b));

        b = new byte[rs_len];
        in.read(b);
        o_w.put(JXWHAUSE_RS, conversionNumber(b));

        b = new byte[rv_len];
        in.read(b);
        o_w.put(JXWHAUSE_RV, conversionNumber(b));

        b = new byte[timesstamp_len];
        in.read(b);
        o_w.put(JXWHAUSE_STAMP, conversionNumber(b));

        // newBlock throws if the stored length is under 15 or the content would run past the end
        // of the file.
        b = newBlock(in, offset - sitem_len);
        in.read(b);
        o_w.put(JXWHAUSE_CONTENT, new String(b));

        // The trailing length is read only to step past it; it is not compared with the leading
        // one.
        b = new byte[itemlen_len];
        in.read(b);

        return o_w;
    }

    /**
     * Seeks to the static bookoffset, reads the book record, then each unit record it points at
     * and each unit's word list, and returns them as nested JSON.
     */
    private static JSONObject JxwhauseBookInfoToJsonStr(RandomAccessFile in) throws Exception{
        JSONObject o_bookinfo = new JSONObject();
        //定位到bookinfo
        in.seek(bookoffset);
        byte[] b;
        int offset = 0;

        int un_num;
        int bo;
        int un_offset;
        b = new byte[itemlen_len];
        in.read(b);
        // The book name takes what remains after the 12 bytes of length, count, index, offset and
        // trailing length.
        offset = conversionNumber(b);

        b = new byte[unitNum_len];
        in.read(b);
        un_num = conversionNumber(b);

        b = new byte[bookindex_len];
        in.read(b);
        bo = conversionNumber(b);

        b = new byte[offset_len];
        in.read(b);
        un_offset = conversionNumber(b);

        b = newBlock(in, offset - 12);
        in.read(b);
        String bookName = new String(b);
        o_bookinfo.put("bo", bo);
        o_bookinfo.put("of", un_offset);
        o_bookinfo.put("un", un_num);
        o_bookinfo.put("c", bookName);

        //定位到unit的字节偏移量
        int cun_sum = un_offset;// 当前unit记录的位置
        // Reading hops between the unit records and their word lists, so cun_sum holds the next
        // unit record's offset to return to after each list.
        in.seek(cun_sum);

        //获取un个unit的内容
        JSONArray childArray = new JSONArray();

        // For example, a unit named "Unit1" has a record length of 17, so the next unit record
        // starts 17 bytes later.
        for(int i = 0; i < un_num ; i ++)
            {
                b = new byte[itemlen_len];
                in.read(b);
                int unit_len = conversionNumber(b);

                b = new byte[cnt_len];
                in.read(b);
                int unit_wn = conversionNumber(b);

                b = new byte[index_len];
                in.read(b);
                int w_offset = conversionNumber(b);

                b = new byte[offset_len];
                in.read(b);
                int w_start = conversionNumber(b);

                b = newBlock(in, unit_len - 12);
                in.read(b);
                String unitName = new String(b);
                in.read(new byte[itemlen_len]);
                // Advancing by the whole record length finds the next unit even though the
                // word-list reads below move the pointer elsewhere.
                cun_sum += unit_len;

                JSONObject o_unit = new JSONObject();        
                o_unit.put("wo", w_offset);
                o_unit.put("of", w_start);
                o_unit.put("wn", unit_wn);
                o_unit.put("c", unitName);

                //读取unit内的所有单词
                in.seek(w_start);
                JSONArray childChildArray = new JSONArray();
                // Word-list entries are length, text, length again, with 4 bytes of overhead; a
                // stored length under 4 makes newBlock throw.
                for(int v = 0; v < unit_wn; v ++)
                    {
                        b = new byte[itemlen_len];
                        in.read(b);
                        b = newBlock(in, conversionNumber(b) - 4);
                        in.read(b);        
                        childChildArray.put(v, new String(b));
                        in.read(new byte[itemlen_len]);
                    }
                //回到下一个unit记录
                in.seek(cun_sum);
                    
                o_unit.put("wds", childChildArray);
                childArray.put(i, o_unit);
            }
        o_bookinfo.put("unitInfo", childArray);
        return o_bookinfo;
    }


    /**
     * Sizes a buffer from a length read out of the file only when it is non-negative and fits
     * between the pointer and the end of the file, so corrupt lengths fail with IOException
     * instead of allocating a huge or negative array.
     */
    private static byte[] newBlock(RandomAccessFile in, int len) throws IOException {
        if (len < 0 || len > in.length() - in.getFilePointer()) {
            throw new IOException("Invalid block length: " + len);
        }
        return new byte[len];
    }

    /**
     * Copies bytes from the current position into b until a zero byte or bookId_len bytes and
     * returns how many were copied; the zero is consumed but not stored, and a file that ends
     * first makes readByte throw EOFException.
     */
    private static int getValidLen(RandomAccessFile in, byte[] b) throws IOException {
        int offset = 0;
        byte a = 0;
        while (true) {
            if (offset >= bookId_len) {
                break;
            }
            a = in.readByte();
            if (a == 0) {
                break;
            }
            b[offset] = a;
            offset++;
        }
        return offset;
    }

    /**
     * Walks from the last byte to the first, shifting each into the low end, e.g. {0x12, 0x00}
     * gives 18. A 4-byte input with the top bit set comes out negative, which is how -1 header
     * fields are read back.
     */
    private static int conversionNumber(byte[] src){
        int v = 0;
        int i = src.length -1;
        while (i >= 0) {
            v <<= 8;
            v |= src[i] & 0xff;
            i--;
        }
        return v;
    }

    /**
     * Encodes with the default charset and zero-pads on the right to len bytes; an encoding of len
     * bytes or more is returned as is, not cut to len.
     */
    private static byte[] getBytes(String src, int len) {
        int offset = len - src.getBytes().length;
        byte[] bs;
        if (src.getBytes().length < len) {
            bs = new byte[len];
            System.arraycopy(src.getBytes(), 0, bs, 0, src.getBytes().length);
            for (int j = len - offset; j < len; j++) {
                bs[j] = 0x00;
            }
            return bs;
        } else {
            return src.getBytes();
        }
    }

    /**
     * 按小端序把整数转换为len个字节
     */
    public static byte[] conversionByte(int d, int len){
            byte[] bytes = new byte[len];
            int i = 0;
            while (i < len) {
                // Byte i holds bits 8i to 8i+7, e.g. 18 in 2 bytes is {0x12, 0x00}; Java uses only
                // the low five bits of an int shift, so bytes past the fourth repeat the pattern,
                // and the 56-byte reserve is only ever given 0.
                bytes[i] = (byte)(d >> (8*i));
                i++;
            }
        return bytes;
    }

    /**
     * Expects bookInfo with bookId, all and bookName, and wordInfo as units each with a unit name
     * and a word array; wn goes into tnum. Positions come from length(), so they are correct only
     * while every write appends, which is why each back-fill seeks back to the end afterwards.
     */
    public static void JsonHeadStrToJxwhause(String book_path, String json, int wn) throws Exception{
        File file = new File(book_path);
        // RandomAccessFile in rw mode does not truncate, so deleting first keeps old bytes from
        // surviving past the new content.
        file.delete();
        if (!file.exists()) {
            file.createNewFile();
        }
        RandomAccessFile writeRaf = null;
        try {
            writeRaf = new RandomAccessFile(file, "rw");
            JSONObject jsonObject = new JSONObject(json);
            JSONObject o_bookinfo = jsonObject.getJSONObject("bookInfo");
            // 1.写文件头
            writeRaf.write(getBytes(o_bookinfo.getString("bookId"), bookId_len));
            writeRaf.write(conversionByte(o_bookinfo.getInt(JXWHAUSE_ALL), all_len));
            writeRaf.write(conversionByte(0, cur_len));
            writeRaf.write(conversionByte(wn, tnum_len));
            writeRaf.write(conversionByte(0, rnum_len));
            writeRaf.write(conversionByte(0, stam_len));
            writeRaf.write(conversionByte(0, ftam_len));
            writeRaf.write(conversionByte(0, fcnt_len));
            writeRaf.write(conversionByte(0, fall_len));
            writeRaf.write(conversionByte(0, fstart_len));
            // These 4-byte -1 values read back as -1 through conversionNumber.
            writeRaf.write(conversionByte(-1, rindex_len));
            writeRaf.write(conversionByte(0, rcount_len));
            writeRaf.write(conversionByte(-1, nindex_len));
            writeRaf.write(conversionByte(-1, noffset_len));
            writeRaf.write(conversionByte(-1, nendset_len));
            // rlstoff字段的位置，最后回填
            long rlstoffPos = writeRaf.length();
            writeRaf.write(conversionByte(0, rlstoffset_len));
            writeRaf.write(conversionByte(0, rlstlen_len));
            writeRaf.write(conversionByte(0, version_len));
            // bookoff字段的位置，最后回填
            long bookoffPos = writeRaf.length();
            writeRaf.write(conversionByte(0, bookoffse_len));
            // The file is now 160 bytes long.
            writeRaf.write(conversionByte(0, reserve2_len));
            // 2.写单词
            JSONArray jsonArray = jsonObject.getJSONArray("wordInfo");
            List<String> wordList = new ArrayList<>();
            List<UnitBean> unitList = new ArrayList<>();
            // Each word is written as a full item with zero metadata; the unit offset taken here
            // is replaced in step 3 by the start of that unit's word list.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject o_unit = jsonArray.getJSONObject(i);
                JSONArray childArray = o_unit.getJSONArray("word");
                UnitBean unitBean = new UnitBean();
                unitBean.unitName = o_unit.getString("unit");
                unitBean.totalNum = childArray.length();
                unitBean.offset = writeRaf.length();
                unitList.add(unitBean);
                for (int j = 0; j < childArray.length(); j++) {
                    String word = childArray.getString(j);
                    wordList.add(word);
                    byte[] b = word.getBytes();
                    int len = b.length + sitem_len;
                    writeRaf.write(conversionByte(len, itemlen_len));
                    writeRaf.write(conversionByte(0, midx_len));
                    writeRaf.write(conversionByte(0, sidx_len));
                    writeRaf.write(conversionByte(0, widx_len));
                    writeRaf.write(conversionByte(0, type_len));
                    writeRaf.write(conversionByte(0, rs_len));
                    writeRaf.write(conversionByte(0, rv_len));
                    writeRaf.write(conversionByte(0, timesstamp_len));
                    writeRaf.write(b);
                    writeRaf.write(conversionByte(len, itemlen_len));
                }
            }
            // 回填单词总数
            long wordEnd = writeRaf.length();
            // The all field at offset 32 gets the real word count, replacing the value copied from
            // bookInfo.
            writeRaf.seek(bookId_len);
            writeRaf.write(conversionByte(wordList.size(), all_len));
            writeRaf.seek(wordEnd);
            // 3.写各unit的单词列表
            UnitBean firstUnit = unitList.get(0);
            firstUnit.offset = writeRaf.length();
            int totalNum = firstUnit.totalNum;
            int unitIndex = 0;
            // 开头没有单词的unit，与下一个unit从同一位置开始
            while (totalNum == 0 && ++unitIndex < unitList.size()) {
                unitList.get(unitIndex).offset = firstUnit.offset;
                totalNum = unitList.get(unitIndex).totalNum;
            }
            // totalNum is the running word count through unitIndex, so k == totalNum - 1 marks the
            // last word of the current unit.
            for (int k = 0; k < wordList.size(); k++) {
                byte[] b = wordList.get(k).getBytes();
                writeRaf.write(conversionByte(b.length + 4, itemlen_len));
                writeRaf.write(b);
                writeRaf.write(conversionByte(b.length + 4, itemlen_len));
                // 当前unit的单词写完，记录下一个unit单词列表的起始位置（没有单词的unit也一并记录）
                while (k == totalNum - 1 && ++unitIndex < unitList.size()) {
                    UnitBean nextUnit = unitList.get(unitIndex);
                    totalNum += nextUnit.totalNum;
                    nextUnit.offset = writeRaf.length();
                }
            }
            // 4.写unit信息
            long unitPos = writeRaf.length();
            for (int q = 0; q < unitList.size(); q++) {
                UnitBean unitBean = unitList.get(q);
                byte[] c = unitBean.unitName.getBytes();
                // For example, a 5-byte name is stored with length 17 before and after the record.
                writeRaf.write(conversionByte(c.length + 12, itemlen_len));
                writeRaf.write(conversionByte(unitBean.totalNum, cnt_len));
                writeRaf.write(conversionByte(0x0000, index_len));
                writeRaf.write(conversionByte((int)unitBean.offset, offset_len));
                writeRaf.write(c);
                writeRaf.write(conversionByte(c.length + 12, itemlen_len));
            }
            // 5.写bookinfo并回填bookoff
            long bookPos = writeRaf.length();
            // bookoff at offset 100 now points at the book record, where the reader seeks.
            writeRaf.seek(bookoffPos);
            writeRaf.write(conversionByte((int)bookPos, bookoffse_len));
            writeRaf.seek(bookPos);
            byte[] d = o_bookinfo.getString("bookName").getBytes();
            writeRaf.write(conversionByte(d.length + 12, itemlen_len));
            writeRaf.write(conversionByte(unitList.size(), unitNum_len));
            writeRaf.write(conversionByte(0x0000, bookindex_len));
            writeRaf.write(conversionByte((int)unitPos, offset_len));
            writeRaf.write(d);
            writeRaf.write(conversionByte(d.length + 12, itemlen_len));
            // 回填rlstoff为文件末尾
            long endPos = writeRaf.length();
            writeRaf.seek(rlstoffPos);
            writeRaf.write(conversionByte((int)endPos, rlstoffset_len));
            writeRaf.seek(endPos);
        } finally {
            // Close errors are printed, not thrown, so they cannot replace an exception already
            // leaving the try block.
            if (writeRaf != null) {
                try {
                    writeRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the details values verbatim, the words as full items, then all units' word lists, the
     * unit records and the book record. Offsets are copied from the JSON, not recomputed, so they
     * match this layout only when the JSON describes a file with this same section order and every
     * string keeps its byte length.
     */
    public void JsonStrToJxwhause(String book_path,String json) throws Exception{
        File file = new File(book_path);  
        file.delete();  
        if (!file.exists()) {  
            file.createNewFile();  
        }
        RandomAccessFile writeRaf = null;
        try {
            writeRaf = new RandomAccessFile(file, "rw");
            JSONObject jsonObject = new JSONObject(json);
            JSONObject jsonObjectDetails = jsonObject.getJSONObject(JXWHAUSE_DETAILS);
            byte[] header = getBytes(jsonObjectDetails.getString(JXWHAUSE_BOOKID), bookId_len);
            // 1.写文件头
            writeRaf.write(header);
            // 写文件头各字段
            int all = jsonObjectDetails.getInt(JXWHAUSE_ALL);
            int cur = jsonObjectDetails.getInt(JXWHAUSE_CUR);
            int tnum = jsonObjectDetails.getInt(JXWHAUSE_TNUM);
            int rnum = jsonObjectDetails.getInt(JXWHAUSE_RNUM);
            int stam = jsonObjectDetails.getInt(JXWHAUSE_STAM);
            int ftam = jsonObjectDetails.getInt(JXWHAUSE_FTAM);
            int fcnt = jsonObjectDetails.getInt(JXWHAUSE_FCNT);
            int fall = jsonObjectDetails.getInt(JXWHAUSE_FALL);
            int fstart = jsonObjectDetails.getInt(JXWHAUSE_FSTART);
            int rindex = jsonObjectDetails.getInt(JXWHAUSE_RINDEX);
            int rcount = jsonObjectDetails.getInt(JXWHAUSE_RCOUNT);
            int nindex = jsonObjectDetails.getInt(JXWHAUSE_NINDEX);
            int noffset = jsonObjectDetails.getInt(JXWHAUSE_NOFFSET);
            int nendset = jsonObjectDetails.getInt(JXWHAUSE_NENDSET);
            int rlstoffset = jsonObjectDetails.getInt(JXWHAUSE_RLSTOFF);
            int rlstlen = jsonObjectDetails.getInt(JXWHAUSE_RLSTLEN);
            int version = jsonObjectDetails.getInt(JXWHAUSE_VERSION);
            int bookoffset = jsonObjectDetails.getInt(JXWHAUSE_BOOKOFF);
            writeRaf.write(conversionByte(all, all_len));
            writeRaf.write(conversionByte(cur, cur_len));
            writeRaf.write(conversionByte(tnum, tnum_len));
            writeRaf.write(conversionByte(rnum, rnum_len));
            writeRaf.write(conversionByte(stam, stam_len));
            writeRaf.write(conversionByte(ftam, ftam_len));
            writeRaf.write(conversionByte(fcnt, fcnt_len));
            writeRaf.write(conversionByte(fall, fall_len));
            writeRaf.write(conversionByte(fstart, fstart_len));
            writeRaf.write(conversionByte(rindex, rindex_len));
            writeRaf.write(conversionByte(rcount, rcount_len));
            writeRaf.write(conversionByte(nindex, nindex_len));
            writeRaf.write(conversionByte(noffset, noffset_len));
            writeRaf.write(conversionByte(nendset, nendset_len));
            writeRaf.write(conversionByte(rlstoffset, rlstoffset_len));
            writeRaf.write(conversionByte(rlstlen, rlstlen_len));
            writeRaf.write(conversionByte(version, version_len));
            writeRaf.write(conversionByte(bookoffset, bookoffse_len));
            // conversionByte(0, 56) yields 56 zero bytes, keeping the header at 160.
            writeRaf.write(conversionByte(0x0000, reserve2_len));        
            // 2.写单词
            JSONArray jsonArray = jsonObject.getJSONArray(JXWHAUSE_WORDS);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject single = jsonArray.getJSONObject(i);
                byte[] b = single.getString(JXWHAUSE_CONTENT).getBytes();
                int len = b.length + sitem_len;
                writeRaf.write(conversionByte(len, itemlen_len));
                // conversionByte keeps only the low bytes, so e.g. an s of 300 in its 1-byte field
                // is stored as 44.
                int csidx = single.getInt(JXWHAUSE_SIDX);
                int cwidx = single.getInt(JXWHAUSE_WIDX);
                int ctype = single.getInt(JXWHAUSE_TYPE);
                int crs = single.getInt(JXWHAUSE_RS);
                int crv = single.getInt(JXWHAUSE_RV);
                int cmidx = single.getInt(JXWHAUSE_MIDX);
                int cstamp = single.getInt(JXWHAUSE_STAMP);
                writeRaf.write(conversionByte(cmidx, midx_len));
                writeRaf.write(conversionByte(csidx, sidx_len));
                writeRaf.write(conversionByte(cwidx, widx_len));
                writeRaf.write(conversionByte(ctype, type_len));
                writeRaf.write(conversionByte(crs, rs_len));
                writeRaf.write(conversionByte(crv, rv_len));
                writeRaf.write(conversionByte(cstamp, timesstamp_len));  
                writeRaf.write(b);
                writeRaf.write(conversionByte(len, itemlen_len));
            }
            
            // 3.写bookinfo
            JSONObject o_bookinfo = jsonObject.getJSONObject(JXWHAUSE_BOOKINFO);
            JSONArray childArray = o_bookinfo.getJSONArray("unitInfo");
            List<String> wordList = new ArrayList<>();
            List<UnitBean> unitList = new ArrayList<>();
            // Word texts of all units are gathered into one list in unit order and written as one
            // run; the unit record stores wn, not the length of wds.
            for (int v = 0; v < childArray.length(); v++) {
                UnitBean unitBean = new UnitBean();
                JSONObject o_unit = childArray.getJSONObject(v);
                unitBean.unitName = o_unit.getString("c");
                unitBean.offset = o_unit.getInt("of");
                unitBean.totalNum = o_unit.getInt("wn");
                JSONArray childChildArray = o_unit.getJSONArray("wds");
                for (int j = 0; j < childChildArray.length(); j++) {
                    wordList.add(childChildArray.getString(j));
                }
                unitList.add(unitBean);
            }
            for (int k = 0; k < wordList.size(); k++) {
                byte[] b = wordList.get(k).getBytes();
                int len = b.length+4;
                writeRaf.write(conversionByte(len, itemlen_len));
                writeRaf.write(b);
                writeRaf.write(conversionByte(len, itemlen_len));
            }
            for (int q = 0; q < unitList.size(); q++) {
                UnitBean unitBean = unitList.get(q);
                byte[] c = unitBean.unitName.getBytes();
                int len1 = c.length+12;
                writeRaf.write(conversionByte(len1, itemlen_len));
                writeRaf.write(conversionByte(unitBean.totalNum, cnt_len));
                writeRaf.write(conversionByte(0x0000, index_len));
                writeRaf.write(conversionByte((int)unitBean.offset, offset_len));
                writeRaf.write(c);
                writeRaf.write(conversionByte(len1, itemlen_len));
            }
            String bookName = o_bookinfo.getString("c");
            int bookOffset = o_bookinfo.getInt("of");
            byte[] d = bookName.getBytes();
            int len2 = d.length+12;
            writeRaf.write(conversionByte(len2, itemlen_len));
            // The unit count written is the number of unitInfo entries, not the JSON's un value.
            writeRaf.write(conversionByte(unitList.size(), unitNum_len));
            writeRaf.write(conversionByte(0x0000, bookindex_len));
            writeRaf.write(conversionByte(bookOffset, offset_len));
            writeRaf.write(d);
            writeRaf.write(conversionByte(len2, itemlen_len));
        } finally {
            if (writeRaf != null) {
                try {
                    writeRaf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Produces JSON with details, words and bookinfo, the shape JsonStrToJxwhause takes. The all
     * items are read directly after the 160-byte header, and the book record is then found through
     * bookoff.
     */
    public static String JxwhauseToJsonStr(String book_path) throws Exception{
        JSONObject json = new JSONObject();
        File file = new File(book_path);
        RandomAccessFile raf = null;
        int wn;
        try
        {            
            raf = new RandomAccessFile(file, "r");
            
            JSONObject o_head = new JSONObject();
            wn = JxwhauseHeaderToJsonStr(o_head,raf);
            // Every item takes at least 15 bytes, so a count above the remaining bytes / 15 cannot
            // fit; e.g. 1500 bytes after the header allow at most 100, which keeps a corrupt all
            // field from driving the loop.
            if (wn < 0 || wn > (raf.length() - raf.getFilePointer()) / sitem_len) {
                throw new IOException("Invalid word count: " + wn);
            }
            json.put(JXWHAUSE_DETAILS, o_head);

            JSONArray childArray = new JSONArray();
            for (int i = 0; i < wn; i++) {
                JSONObject s = JxwhauseItemToJsonStr(raf);
                childArray.put(s);
            }
            json.put(JXWHAUSE_WORDS, childArray);

            // Relies on the static bookoffset set by the header read above.
            json.put(JXWHAUSE_BOOKINFO, JxwhauseBookInfoToJsonStr(raf));

        }
        finally
        {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json.toString();
    }
}
