/*
 * Encodes browse and play requests into the PATH_DATA parameter bytes and decodes the speaker's
 * file list records, following the layouts in the class comment. It also gives storage devices a
 * display name by index.
 */
package com.jieli.filebrowse;

import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.PathData;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte layouts of the file browser (big-endian numbers):
 * <pre>
 * PATH_DATA (12) parameter: [type][readNum][startIndex u16][devHandler u32][path count][cluster u32]...
 * file list (DATA xmOpCode 12), one record per entry: [isFile][cluster u32][devIndex][nameLen][name UTF-8]
 * </pre>
 */
public class FileBrowseUtil {
    /**
     * Names by device index; index 5 is the clear-cache entry that FileBrowseManager appends.
     */
    private static final String[] DEV_NAMES = {"U盘", "SD卡", "SD卡2", "闪存", "线路输入", "清除缓存"};
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String getDevName(int index) {
        // An index out of range, negative ones included, gets a generic name with the number
        // added, so 7 gives 设备7.
        return index >= 0 && index < DEV_NAMES.length ? DEV_NAMES[index] : "设备" + index;
    }

    public static byte[] coverPathDataToCmd(PathData pathData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write keeps only the low 8 bits, so type and readNum each go out
        // as one byte.
        out.write(pathData.getType());
        out.write(pathData.getReadNum());
        writeInt(out, pathData.getStartIndex(), 2);
        writeInt(out, pathData.getDevHandler(), 4);
        List<Integer> path = pathData.getPath();
        // The path count takes one byte, so only the low 8 bits of the size are written.
        out.write(path.size());
        for (Integer cluster : path) {
            // A null cluster is written as 0.
            writeInt(out, cluster == null ? 0 : cluster, 4);
        }
        return out.toByteArray();
    }

    /**
     * @return the entries in data; a cut record at the end is dropped
     */
    public static List<FileStruct> parseFileStructs(byte[] data) {
        List<FileStruct> list = new ArrayList<>();
        int index = 0;
        // Each record has a 7-byte header before its name, so a 5-byte name moves the index
        // forward by 12.
        while (data != null && index + 7 <= data.length) {
            int nameLen = data[index + 6] & 0xff;
            // A record whose name runs past the end of the data is dropped, and the loop stops
            // there.
            if (index + 7 + nameLen > data.length) break;
            FileStruct fileStruct = new FileStruct();
            fileStruct.setFile(data[index] != 0);
            // The four bytes are joined big-endian with masking, so 00 00 01 2A gives 298.
            fileStruct.setCluster(((data[index + 1] & 0xff) << 24) | ((data[index + 2] & 0xff) << 16)
                    | ((data[index + 3] & 0xff) << 8) | (data[index + 4] & 0xff));
            fileStruct.setDevIndex(data[index + 5]);
            fileStruct.setName(new String(data, index + 7, nameLen, UTF_8));
            list.add(fileStruct);
            index += 7 + nameLen;
        }
        return list;
    }

    private static void writeInt(ByteArrayOutputStream out, int value, int len) {
        // Writes the low len bytes, most significant first: 0x1234 with len 2 gives 12 34, and a
        // negative value keeps its two's-complement bytes.
        for (int i = len - 1; i >= 0; i--) {
            out.write(value >> (8 * i));
        }
    }
}
