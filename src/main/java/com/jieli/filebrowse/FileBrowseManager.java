/*
 * Keeps the browse state of the speaker's storage between the UI and the link. Requests go out
 * through the file browse operator as PathData, and replies come back through the callback
 * methods, which update the card's current folder and pass the events on to the registered
 * observers. Each card, keyed by devHandler, has a current Folder whose parent chain gives the
 * path. Only one listing read runs at a time, and mReadingFolder tracks it until a stop or failure
 * callback. A lyric read collects bytes in a buffer between startLrcRead and the stop callback,
 * which writes them to an .lrc file.
 */
package com.jieli.filebrowse;

import com.jieli.bluetooth.interfaces.filebrowse.OnFileBrowseCallback;
import com.jieli.bluetooth.interfaces.filebrowse.OnLrcCallback;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.FileUtil;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;
import com.jieli.filebrowse.interfaces.lrc.LrcReadOperator;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses the speaker's storage: keeps the online cards, the folder each card is in and the
 * entries read so far, and reads lyrics into a file. All calls come on the main thread.
 */
public class FileBrowseManager implements OnFileBrowseCallback, OnLrcCallback {
    private static final String TAG = "FileBrowseManager";
    /**
     * Number of entries asked for per listing request. With it, a folder of 25 entries takes three
     * pages, starting at indexes 1, 11 and 21.
     */
    private static final int READ_NUM = 10;
    /* loadMore results */
    public static final int LOAD_REQUESTED = 0;
    public static final int LOAD_BUSY = 1;
    /**
     * Also passed as the reason to onLrcReadFailed when the lyric request cannot be sent or the
     * file write fails.
     */
    public static final int LOAD_FAILED = 2;
    public static final int LOAD_END = 3;

    /**
     * Lazy singleton with double-checked locking; volatile stops another thread from seeing a
     * half-built instance.
     */
    private static volatile FileBrowseManager instance;

    private FileBrowseOperator mFileBrowseOperator;
    private LrcReadOperator mLrcReadOperator;
    /**
     * The observer lists refuse null and duplicates. Every notification loops over a copy, so an
     * observer can add or remove itself inside its callback.
     */
    private final List<FileObserver> mFileObservers = new ArrayList<>();
    private final List<LrcReadObserver> mLrcReadObservers = new ArrayList<>();
    /**
     * Cards that were online at the last status change, plus a trailing clear-cache entry whenever
     * any card is online.
     */
    private final List<SDCardBean> mOnlineDevs = new ArrayList<>();
    /**
     * Current folder per card, keyed by devHandler. It is created on first lookup and dropped when
     * the card goes offline or the cache is cleaned.
     */
    private final Map<Integer, Folder> mCurrentFolders = new HashMap<>();
    /**
     * Folder whose listing is in flight, shared across all cards. Incoming entries are appended to
     * it, and while it is non-null loadMore reports LOAD_BUSY.
     */
    private Folder mReadingFolder;
    /**
     * Lyric bytes collected so far. It is null when no lyric read is active, and then later data
     * and stop callbacks do nothing.
     */
    private ByteArrayOutputStream mLrcBuffer;
    /**
     * Name of the file whose lyric is being read; it is used to build the output file name.
     */
    private String mLrcName;

    private FileBrowseManager() {
    }

    public static FileBrowseManager getInstance() {
        if (instance == null) {
            synchronized (FileBrowseManager.class) {
                if (instance == null) {
                    instance = new FileBrowseManager();
                }
            }
        }
        return instance;
    }

    public void setFileBrowseOperator(FileBrowseOperator operator) {
        mFileBrowseOperator = operator;
    }

    public void setLrcReadOperator(LrcReadOperator operator) {
        mLrcReadOperator = operator;
    }

    public List<SDCardBean> getOnlineDev() {
        // Returns a copy, so callers cannot change the list that each status change rebuilds.
        return new ArrayList<>(mOnlineDevs);
    }

    public void addFileObserver(FileObserver observer) {
        if (observer != null && !mFileObservers.contains(observer)) mFileObservers.add(observer);
    }

    public void removeFileObserver(FileObserver observer) {
        mFileObservers.remove(observer);
    }

    public void addLrcReadObserver(LrcReadObserver observer) {
        if (observer != null && !mLrcReadObservers.contains(observer)) mLrcReadObservers.add(observer);
    }

    public void removeLrcReadObserver(LrcReadObserver observer) {
        mLrcReadObservers.remove(observer);
    }

    /**
     * @return the folder the card is in; its root (named after the card) at first
     */
    public Folder getCurrentReadFile(SDCardBean sdCardBean) {
        // The lookup keys on devHandler only. A card with no entry gets a root folder with cluster
        // 0 and no parent, named after the card.
        Folder folder = mCurrentFolders.get(sdCardBean.getDevHandler());
        if (folder == null) {
            folder = new Folder(sdCardBean.getName(), 0, null);
            mCurrentFolders.put(sdCardBean.getDevHandler(), folder);
        }
        return folder;
    }

    /**
     * Opens a sub folder of the card's current folder and reads its first page.
     */
    public void appenBrowse(FileStruct fileStruct, SDCardBean sdCardBean) {
        Folder parent = getCurrentReadFile(sdCardBean);
        // The new folder takes the current one as its parent, so its path is the parent's clusters
        // followed by this entry's cluster.
        Folder folder = new Folder(fileStruct.getName(), fileStruct.getCluster(), parent);
        // The new folder becomes current before the request is sent, so the card stays inside it
        // whatever the send returns.
        mCurrentFolders.put(sdCardBean.getDevHandler(), folder);
        readFolder(folder, sdCardBean);
    }

    /**
     * Goes up one folder and reads it again from its first entry.
     */
    public void backBrowse(SDCardBean sdCardBean) {
        Folder folder = getCurrentReadFile(sdCardBean);
        // A root has no parent, so going back from a root reads the root again.
        Folder parent = folder.getParent() == null ? folder : folder.getParent();
        // A new Folder replaces the parent object, so its cached entries and finished flag are
        // dropped and the listing starts again at index 1.
        Folder fresh = new Folder(parentName(parent, sdCardBean), parent.getCluster(), parent.getParent());
        mCurrentFolders.put(sdCardBean.getDevHandler(), fresh);
        readFolder(fresh, sdCardBean);
    }

    /**
     * @return LOAD_REQUESTED (entries follow through the observers), LOAD_BUSY (a read is running),
     * LOAD_END (the folder is complete) or LOAD_FAILED
     */
    public int loadMore(SDCardBean sdCardBean) {
        Folder folder = getCurrentReadFile(sdCardBean);
        if (folder.isLoadFinished(false)) return LOAD_END;
        // mReadingFolder is shared, so a read running on any card blocks this one. A folder that
        // is already finished returns LOAD_END first.
        if (mReadingFolder != null) return LOAD_BUSY;
        return readFolder(folder, sdCardBean) ? LOAD_REQUESTED : LOAD_FAILED;
    }

    public void playFile(FileStruct fileStruct, SDCardBean sdCardBean) {
        if (mFileBrowseOperator == null || fileStruct == null) return;
        // The play request reuses the current folder's path and appends the file's cluster. For
        // example, root 0, then folder 7, then file 42 gives the path [0, 7, 42], with type 1 and
        // one entry.
        PathData pathData = createPathData(getCurrentReadFile(sdCardBean), sdCardBean);
        pathData.setType((byte) 1);
        pathData.setReadNum((byte) 1);
        pathData.getPath().add(fileStruct.getCluster());
        mFileBrowseOperator.sendPathData(pathData);
    }

    public void cleanCache() {
        // Only the folder positions and the in-flight read marker are reset; observers, online
        // cards and lyric state stay.
        mCurrentFolders.clear();
        mReadingFolder = null;
    }

    public void startLrcRead(FileStruct fileStruct) {
        if (mLrcReadOperator == null || fileStruct == null) return;
        mLrcName = fileStruct.getName();
        // A fresh buffer is made before the request is sent, so data arriving after the request
        // has somewhere to go. If the send fails, the buffer is dropped and observers get a
        // failure instead of a start.
        mLrcBuffer = new ByteArrayOutputStream();
        if (mLrcReadOperator.startLrcRead(mLrcName)) {
            for (LrcReadObserver observer : new ArrayList<>(mLrcReadObservers)) observer.onLrcReadStart();
        } else {
            mLrcBuffer = null;
            onLrcReadFailed(LOAD_FAILED);
        }
    }

    private boolean readFolder(Folder folder, SDCardBean sdCardBean) {
        if (mFileBrowseOperator == null) return false;
        PathData pathData = createPathData(folder, sdCardBean);
        pathData.setType((byte) 0);
        pathData.setReadNum((byte) READ_NUM);
        // The 1-based start index follows from the entries already cached: 10 cached entries give
        // 11. The value is cast to short.
        pathData.setStartIndex((short) folder.getStartIndex());
        if (!mFileBrowseOperator.sendPathData(pathData)) return false;
        // The folder is marked as reading only after a successful send, so after a failed send
        // loadMore can try again.
        mReadingFolder = folder;
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.onFileReadStart();
        return true;
    }

    private PathData createPathData(Folder folder, SDCardBean sdCardBean) {
        PathData pathData = new PathData();
        pathData.setDevHandler(sdCardBean.getDevHandler());
        List<Integer> path = new ArrayList<>();
        // Walks from the folder up to the root and inserts each cluster at the front, so the path
        // runs from the root down.
        for (Folder f = folder; f != null; f = f.getParent()) {
            path.add(0, f.getCluster());
        }
        pathData.setPath(path);
        return pathData;
    }

    private String parentName(Folder folder, SDCardBean sdCardBean) {
        String path = folder.getPathString();
        // A root takes the card's current name; any other folder takes the last segment of its
        // path string, so "SD卡/music/pop" gives "pop".
        return folder.getParent() == null ? sdCardBean.getName() : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public void onFileDataReceive(byte[] data) {
        // Parsed entries go to the folder being read and then to the observers. Entries that
        // arrive with no read in flight still reach the observers but are not cached.
        List<FileStruct> list = FileBrowseUtil.parseFileStructs(data);
        if (mReadingFolder != null) {
            mReadingFolder.addChildFileStructs(list);
        }
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.onFileReceiver(list);
    }

    @Override
    public void onFileReadStop(boolean isEnd) {
        if (mReadingFolder != null) {
            // An isEnd of true marks the folder complete, so loadMore then returns LOAD_END; false
            // leaves it open for the next page.
            mReadingFolder.setLoadFinished(isEnd);
            // Clearing the marker lets the next read start.
            mReadingFolder = null;
        }
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.onFileReadStop(isEnd);
    }

    @Override
    public void OnFlayCallback(boolean success) {
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.OnFlayCallback(success);
    }

    @Override
    public void onFileReadFailed(int reason) {
        // A failure only clears the in-flight marker. The cached entries stay, so the next
        // loadMore resumes after them.
        mReadingFolder = null;
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.onFileReadFailed(reason);
    }

    @Override
    public void onSdCardChange(List<SDCardBean> list) {
        // The list is rebuilt from scratch each time. An offline card loses its cached folder, so
        // it starts again at its root when it comes back.
        mOnlineDevs.clear();
        if (list != null) {
            for (SDCardBean sdCardBean : list) {
                if (sdCardBean.isOnline()) {
                    mOnlineDevs.add(sdCardBean);
                } else {
                    mCurrentFolders.remove(sdCardBean.getDevHandler());
                }
            }
        }
        if (!mOnlineDevs.isEmpty()) {
            // the last entry of the device list clears the browse cache (index 5, DeviceListFragment)
            SDCardBean cleanCache = new SDCardBean();
            cleanCache.setIndex(5);
            cleanCache.setType(5);
            cleanCache.setName(FileBrowseUtil.getDevName(5));
            mOnlineDevs.add(cleanCache);
        }
        // Observers get a fresh copy that includes the clear-cache entry.
        for (FileObserver observer : new ArrayList<>(mFileObservers)) observer.onSdCardStatusChange(getOnlineDev());
    }

    @Override
    public void onBluetoothConnectionChange(int status) {
        // Status 1 or 2 resets the browse and lyric state. onSdCardChange(null) then empties the
        // online cards and tells the observers.
        if (status == 1 || status == 2) {
            cleanCache();
            mLrcBuffer = null;
            onSdCardChange(null);
        }
    }

    @Override
    public void onLrcDataReceive(byte[] data) {
        // Chunks are appended in the order they arrive; data that comes while no read is active is
        // dropped.
        if (mLrcBuffer != null && data != null) {
            mLrcBuffer.write(data, 0, data.length);
        }
    }

    @Override
    public void onLrcReadStop() {
        if (mLrcBuffer == null) return;
        byte[] lrc = mLrcBuffer.toByteArray();
        // The buffer is cleared before the write, so a repeated stop callback does nothing.
        mLrcBuffer = null;
        String dir = FileUtil.splicingFilePath(CommonUtil.getMainContext().getPackageName(), "lrc", null, null);
        // The file goes into the app's lrc folder, named after the file with each '/' replaced by
        // '_' and .lrc added, so "a/b.mp3" becomes "a_b.mp3.lrc".
        String path = dir + "/" + mLrcName.replace('/', '_') + ".lrc";
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(lrc);
        } catch (IOException e) {
            // On a write error, observers get a failure and no stop callback is sent.
            JL_Log.e(TAG, "-onLrcReadStop- " + e);
            onLrcReadFailed(LOAD_FAILED);
            return;
        }
        for (LrcReadObserver observer : new ArrayList<>(mLrcReadObservers)) observer.onLrcReadStop(path);
    }

    @Override
    public void onLrcReadFailed(int reason) {
        // Clearing the buffer makes any later data and stop callbacks for this read do nothing.
        mLrcBuffer = null;
        for (LrcReadObserver observer : new ArrayList<>(mLrcReadObservers)) observer.onLrcReadFailed(reason);
    }
}
