/*
 * Drives a Bluetooth LE link to one device: it scans for an advertised name, connects, finds a
 * write characteristic and a notify characteristic, and then exchanges framed packets for login
 * and binding, plan handling, file upload and file download. Outgoing packets begin with
 * 'J','X','W', a command group byte, a sub-command byte and a length byte; most are built on a
 * single-thread executor and written in chunks of at most 360 bytes. Replies arrive in
 * onCharacteristicChanged, which dispatches on bytes 3 and 4. Each reply is either reported to the
 * BLEInterface, UploadListener or DownListener, or answered with the next packet of a transfer.
 * Multi-step transfers keep their progress in fields, so each device reply moves the transfer
 * forward by one chunk. The connection runs in a fixed order: loginOrBind, scan, connectGatt,
 * service discovery, MTU request and notification setup, with a bind write posted one second after
 * the link comes up.
 */
package com.garsavel.valdenix.help;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdenix.ai.library.utils.Blog;
import com.google.gson.Gson;
import com.garsavel.valdenix.BLEInterface;
import com.garsavel.valdenix.Comm;
import com.garsavel.valdenix.DownListener;
import com.garsavel.valdenix.HandleHauseFile;
import com.garsavel.valdenix.UploadListener;
import com.garsavel.valdenix.bean.DownloadBean;
import com.garsavel.valdenix.bean.LoginBean;
import com.garsavel.valdenix.bean.SetPlanReplyBean;
import com.garsavel.valdenix.util.DataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Obtained through getInstance, which keeps one shared instance; all scan, GATT and transfer state
 * lives in its fields and is shared by every caller and every callback.
 */
public class BluetoothHelper {

    public static String TAG = "";
    /**
     * Matched as a substring against each advertised device name during a scan; it is set by
     * loginOrBind and keeps its previous value if parsing fails there.
     */
    public static String bleName;
    /**
     * The login JSON after a Gson round trip through LoginBean, so fields that LoginBean does not
     * declare are dropped; bind() sends this string after a connection is made.
     */
    public static String loginJson;
    public static String handle;

    /**
     * Created lazily by getInstance and never replaced, so every later context argument is
     * ignored.
     */
    private static BluetoothHelper bluetoothHelper;
    private Context context;
    private boolean isScan;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private BluetoothGattCharacteristic writeBluetoothGattCharacteristic;
    private BluetoothGattCharacteristic readBluetoothGattCharacteristic;
    /**
     * Milliseconds before scanRunnable ends an unanswered scan, that is 10 seconds.
     */
    private static int SCAN_TIMEOUT = 10000;

    /**
     * State for the generic file upload: uploadData sends uploadBytes from uploadCurrentPosition
     * toward uploadTotal, one chunk per device reply.
     */
    private byte[] uploadBytes;
    private int uploadTotal;
    private int uploadCurrentPosition;

    /**
     * State for the plan-file upload: bytes holds setPlan.bin, byteSize its length and start the
     * offset of the next byte sendData will send; setPlanStr is resent in the finishing packet.
     */
    private byte[] bytes;
    private String setPlanStr;
    private File file;
    private int byteSize;
    private int start;

    /**
     * State for a download: downByte is sized from the device's first reply, downCurrentPosition
     * is the fill offset, and plan and device hold the later text replies merged into the result.
     */
    private byte[] downByte;
    private String plan;
    private String device;
    private int downCurrentPosition;

    private BLEInterface bleInterface;
    private UploadListener uploadListener;
    private DownListener downListener;
    private BluetoothGatt gatt;
    /**
     * Single-thread executor, so packets queued by different public calls are written in
     * submission order and the chunks of one message never interleave with another queued message.
     */
    private ExecutorService thread;

    /**
     * Reply markers searched with contains() in reply payloads; because each branch takes the
     * first test that matches, the order of these tests in onCharacteristicChanged decides the
     * outcome.
     */
    private static final String BIND_OK = "bind_ok";
    private static final String OK = "";
    private static final String BIND_FAILS = "bind_fails";
    private static final String UPLOAD = "upload";
    private static final String HAUSE = "hause.bin";
    private static final String FAILS = "fails";
    /**
     * Group bytes such as 0x10, 0x20 and 0x30 go at index 3 of every packet and sub-commands at
     * index 4; for login, set, delete, reset and unbind, the request is group+1 and the device's
     * reply is group+2.
     */
    private static final byte JXW_CMD_LOGIN = 0x10; //0001 0000 0x10 登录 应答的时候返回
    private static final byte JXW_CMD_LOGIN_REQUEST = 0x11;//0001 0001 0x11 登录请求
    private static final byte JXW_CMD_LOGIN_REPLY = 0x12;//0001 0010 0x12 登录应答

    private static final byte JXW_CMD_UPLOADFILE = 0x20;//0010 0000 0X20 上传文件 应答的时候返回
    private static final byte JXW_CMD_UPLOADFILE_REQUEST = 0x21;//0010 0001 0X21 上传文件请求
    private static final byte JXW_CMD_UPLOADFILE_TRANSPORT = 0x22;//0010 0010 0X22 上传文件传输
    private static final byte JXW_CMD_UPLOADFILE_FINISH = 0x23;//0010 0011 0X23 上传文件完成


    private static final byte JXW_CMD_DOMNFILE = 0x30;//0011 0000 0X30 下载 应答的时候返回
    private static final byte JXW_CMD_DOMNFILE_REQUEST = 0x31;//0011 0001 0X31 下载文件请求
    private static final byte JXW_CMD_DOMNFILE_TRANSPORT = 0x32;//0011 0010 0X32 下载文件传输
    private static final byte JXW_CMD_DOMNFILE_FINISH = 0x33;//0011 0011 0X33 下载文件完成

    private static final byte JXW_CMD_DOMNPLANINFO_REQUEST = 0x34; //下载计划
    private static final byte JXW_CMD_DOMNMACHINEINFO_REQUEST = 0x35; //下载设备信息
    private static final byte JXW_CMD_DOMNLOAD_FINISH = 0x36; //下载结束


    /**
     * These plan-file sub-commands travel under group 0x20 (JXW_CMD_UPLOADFILE), not under a group
     * of their own, and are dispatched inside that group's branch.
     */
    private static final byte JXW_CMD_SETPLAN_UPLOADFILE_REQUEST = 0x24;//请求发送计划文件
    private static final byte JXW_CMD_SETPLAN_UPLOADFILE_TRANSPORT = 0x25;//传输计划文件
    private static final byte JXW_CMD_SETPLAN_UPLOADFILE_FINISH = 0x26;//文件传输完成

    private static final byte JXW_CMD_SETPLAN = 0x40; //设置计划 应答的时候返回
    private static final byte JXW_CMD_SETPLAN_REQUEST = 0x41; //设置计划请求
    private static final byte JXW_CMD_SETPLAN_REPLY = 0x42; //设置计划应答

    private static final byte JXW_CMD_DELETPLAN = 0x50; //删除计划 应答的时候返回
    private static final byte JXW_CMD_DELETPLAN_REQUEST = 0x51; //删除计划请求
    private static final byte JXW_CMD_DELETPLAN_REPLY = 0x52; //删除计划应答

    /**
     * sendData and uploadData cut file content into slices of this many bytes per write.
     */
    private static final int maxSize = 354;//最大包的长度 减去包头
    /**
     * Threshold used by every framed sender: a header-plus-payload array longer than this is split
     * into pieces of at most this many bytes.
     */
    private static final int size = 360;//最大包的长度 包含包头
    private static final byte JXW_CMD_RESETPLAN = 0x60;//0110 0000  重置计划
    private static final byte JXW_CMD_RESETPLAN_REQUEST = 0x61;//0110 0001  重置计划请求
    private static final byte JXW_CMD_RESETPLAN_REPLY = 0x62;//0110 0010  重置计划回复

    private static final byte JXW_CMD_UNBIND = 0x70;//0111 0000  解绑
    private static final byte JXW_CMD_UNBIND_REQUEST = 0x71;//0111 0001  解绑请求
    private static final byte JXW_CMD_UNBIND_REPLY = 0x72;//0111 0010  解绑回复

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean scan) {
        isScan = scan;
    }

    public BLEInterface getBleInterface() {
        return bleInterface;
    }

    public void setBleInterface(BLEInterface bleInterface) {
        this.bleInterface = bleInterface;
    }

    public DownListener getDownListener() {
        return downListener;
    }

    public void setDownListener(DownListener downListener) {
        this.downListener = downListener;
    }

    public void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that first calls getInstance; that thread must have a Looper, and the
     * scan timeout runs on it.
     */
    private Handler handler;

    /**
     * Keeps only the application context, so the singleton does not hold an Activity; BLE support
     * is checked first, but construction continues either way.
     */
    private BluetoothHelper(Context context) {
        this.context = context.getApplicationContext();
        checkBLEDevice();
        thread = Executors.newSingleThreadExecutor();
        mBluetoothAdapter = ((BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler();
    }


    /**
     * Not synchronized, so the first call should come from one thread before others use the
     * helper.
     */
    public static BluetoothHelper getInstance(Context context) {
        if (null == bluetoothHelper) {
            bluetoothHelper = new BluetoothHelper(context.getApplicationContext());
        }
        return bluetoothHelper;
    }

    /**
     * The timeout is posted before the scan starts, so scanRunnable always fires after 10 s unless
     * stopSearchDevices removes it first.
     */
    public void startSearchDevices() {
        setScan(true);
        // Fetched fresh on each search, because deviceConnectGatt clears this field once a device
        // is chosen.
        bluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        handler.postDelayed(scanRunnable,SCAN_TIMEOUT) ;
        bluetoothLeScanner.startScan(scanCallback);
    }

    /**
     * Uses the gatt field, which onServicesDiscovered sets, so before the first successful service
     * discovery this does nothing.
     */
    private void disconnect() {
        if (gatt != null) gatt.disconnect();
    }

    /**
     * Removes every pending callback on this handler, including the scan timeout, so a stopped
     * scan never reports a late login failure.
     */
    public void stopSearchDevices() {
        if (bluetoothLeScanner != null) {
            setScan(false);
            bluetoothLeScanner.stopScan(scanCallback);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Dropping the scanner reference makes a later scanRunnable or stopSearchDevices skip its
     * stopScan call for this finished scan.
     */
    public void deviceConnectGatt(BluetoothDevice bluetoothDevice) {
        if (bluetoothLeScanner != null) {
            bluetoothLeScanner = null;
        }
        // autoConnect is false, so this is a direct one-shot connection; the returned
        // BluetoothGatt is not kept, and the field is set later in onServicesDiscovered.
        bluetoothDevice.connectGatt(context, false, bluetoothGattCallback);
    }


    /**
     * Sends the device id under group 0x70 with sub-command 0x71; the device's 0x72 reply is
     * handled in onCharacteristicChanged, which disconnects on success.
     */
    public void unBind(String id) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                // String.getBytes uses the platform default charset, which is UTF-8 on Android, so
                // the length byte counts encoded bytes rather than characters.
                byte[] ids = id.getBytes();

                // The length byte keeps only the low eight bits of the payload length, so a
                // 300-byte id is announced as 300 & 0xff = 44.
                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_UNBIND, JXW_CMD_UNBIND_REQUEST, (byte) ((ids.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, ids);
                List<byte[]> conCats = new ArrayList<>();

                // Splits the packet into 360-byte pieces; for an 800-byte packet, j=0 and j=360
                // give full pieces, and at j=720 the sum 1080 reaches past the end, so the last
                // piece is 80 bytes.
                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        // When i equals concat.length the else branch copies concat.length - j
                        // bytes, which is exactly size, so both branches produce the same final
                        // piece.
                        if (i < concat.length) {
                            byte[] bytes = new byte[size];
                            System.arraycopy(concat, j, bytes, 0, size);
                            conCats.add(bytes);
                        } else {
                            byte[] bytes = new byte[concat.length - j];
                            System.arraycopy(concat, j, bytes, 0, bytes.length);
                            conCats.add(bytes);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] bytes = conCats.get(i);
                    DataUtil.logHex(bytes);
                    // Goes through writeData, which drops the packet when no write characteristic
                    // has been found yet.
                    getInstance(context).writeData(bytes, Comm.UUID_write);
                    try {
                        // Android's GATT client rejects a write issued while the previous
                        // operation is still pending, so this 8 ms pause between pieces gives each
                        // write time to finish.
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    /**
     * Starts the plan-file exchange: it runs after sendWordsHeader has loaded setPlan.bin into
     * bytes and byteSize, and the device's 0x24 reply then triggers the first sendData.
     */
    public void sendOne() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = HAUSE.getBytes();
                Blog.i(TAG, "设置计划文件名hause.bin");
                byte[] concat = DataUtil.concat(new byte[]{}, bytes);
                DataUtil.logHex(concat);
                writeData(concat, Comm.UUID_write);
            }
        });
    }

    /**
     * Loads a file from the app's files directory into the upload fields and announces its name;
     * each later chunk is sent by uploadData when a 0x21 or 0x22 reply arrives.
     */
    public void uploadOne(String fileName) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(context.getFilesDir() + "/" + fileName);
                String name = file.getName();
                byte[] bytes = name.getBytes();
                // uploadCurrentPosition is not reset here; it returns to 0 only after a successful
                // 0x23 reply, so a new upload after a failed one resumes from the old offset.
                uploadBytes = DataUtil.File2byte(file);
                uploadTotal = uploadBytes.length;

                Blog.i(TAG, name);
                byte[] concat = DataUtil.concat(new byte[]{}, bytes);
                DataUtil.logHex(concat);
                writeData(concat, Comm.UUID_write);
            }
        });
    }

    /**
     * 登录或绑定
     */
    public void loginOrBind(String json) {
        try {
            Gson gson = new Gson();
            LoginBean loginBean = gson.fromJson(json, LoginBean.class);
            // Re-serialising through LoginBean gives the exact JSON that bind() will later send to
            // the device.
            String s = gson.toJson(loginBean);

            Blog.i("", s + "");
            loginJson = s;

            // getString throws when a key is missing; the exception is caught below, leaving
            // bleName and handle at whatever they held before.
            org.json.JSONObject jsonObject = new org.json.JSONObject(json);
            bleName = jsonObject.getString("bleName");
            handle = jsonObject.getString("handle");

        } catch (Exception e) {
            e.printStackTrace();
        }

        disconnect();
        // Goes through getInstance, which here returns this same object, since the constructor is
        // private and only getInstance creates it.
        getInstance(context).startSearchDevices();
    }

    /**
     * 下载
     */
    public void download() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                long timeStamp = System.currentTimeMillis() / 1000;
                byte[] bytes = String.valueOf(timeStamp).getBytes();
                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_DOMNFILE, JXW_CMD_DOMNFILE_REQUEST, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the given text under group 0x60, sub-command 0x61; only a 0x62 reply reports success
     * to resetPlan, and any other sub-command in that group is reported as a failure.
     */
    public void resetPlan(String data ) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = data.getBytes() ;
                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_RESETPLAN, JXW_CMD_RESETPLAN_REQUEST, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Clears the plan-upload offsets and the download fill position, but not the generic upload
     * counters or downByte; it is called on disconnect and when a plan or upload transport step
     * fails.
     */
    private void resetData() {
        start = 0;
        byteSize = 0;
        downCurrentPosition = 0;
    }

    /**
     * Sends the given id under group 0x50, sub-command 0x51; the result reaches
     * bleInterface.deletePlan only when the interface is set.
     */
    public void deletePlan(String bookId) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = bookId.getBytes();

                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_DELETPLAN, JXW_CMD_DELETPLAN_REQUEST, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    getInstance(context).writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 设置计划
     */
    public void setPlan(String planJson) {
        // Stored before the executor runs so that sendData can resend the same text in the
        // finishing 0x26 packet once all file bytes are out.
        setPlanStr = planJson;
        thread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = planJson.getBytes();

                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_SETPLAN, JXW_CMD_SETPLAN_REQUEST, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    getInstance(context).writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Sends the next step of the plan-file upload each time the device accepts the previous one;
     * it runs on the calling thread, which is the GATT callback thread, not on the executor.
     */
    public void sendData() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Offsets have met, so every byte of setPlan.bin is sent; the finishing packet is built on
        // its own new Thread, outside the executor's ordering.
        if (byteSize - start == 0) {
            String planText = setPlanStr;
            Blog.i(TAG, planText);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Blog.i(TAG, start + "");
                    byte[] bytes = planText.getBytes();

                    // Group 0x20 with sub-command 0x26 tells the device the plan file is complete;
                    // its 0x26 reply sets start back to 0 and reports the final result through
                    // setPlan.
                    byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_UPLOADFILE, JXW_CMD_SETPLAN_UPLOADFILE_FINISH, (byte) ((bytes.length) & 0xff)};

                    byte[] concat = DataUtil.concat(header, bytes);
                    List<byte[]> conCats = new ArrayList<>();

                    if (concat.length > size) {
                        for (int j = 0; j < concat.length; ) {
                            int i = size + j;
                            if (i < concat.length) {
                                byte[] chunk = new byte[size];
                                System.arraycopy(concat, j, chunk, 0, size);
                                conCats.add(chunk);
                            } else {
                                byte[] chunk = new byte[concat.length - j];
                                System.arraycopy(concat, j, chunk, 0, chunk.length);
                                conCats.add(chunk);
                            }
                            j += size;
                        }

                    } else {
                        conCats.add(concat);
                    }

                    for (int i = 0; i < conCats.size(); i++) {
                        byte[] packet = conCats.get(i);
                        DataUtil.logHex(packet);
                        writeData(packet, Comm.UUID_write);

                        try {
                            Thread.sleep(8);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
        } else if (byteSize - start > 0) {
            // With byteSize 800: the first call sends bytes 0 to 353 and sets start to 354; the
            // second sends 354 to 707 and sets start to 708; the third sends the last 92 bytes,
            // making start 800.
            if (byteSize - start > maxSize) { //当剩余的字节数大于maxSize 循环的发送
                byte[] chunk = new byte[maxSize]; //maxSize个字节
                System.arraycopy(bytes, start, chunk, 0, maxSize);
                byte[] concat = DataUtil.concat(new byte[]{}, chunk);
                DataUtil.logHex(concat);
                // start moves forward before the write is issued, so the progress the next reply
                // computes already counts this slice.
                start += maxSize;
                writeData(concat, Comm.UUID_write);
                Blog.i(TAG, ">还够162个数据  还够分包  就传162个数据------->" + start);
            } else {
                // Remaining bytes fit in one slice; after this, start equals byteSize and the next
                // device reply leads to the finishing branch.
                byte[] lastOne = new byte[byteSize - start];//最后一段不超过maxSize个字节的数据
                System.arraycopy(bytes, start, lastOne, 0, (byteSize - start));

                byte[] concat = new byte[]{};
                if (lastOne.length > 0xfe) {
                    concat = DataUtil.concat(new byte[]{}, lastOne);
                } else {
                    concat = DataUtil.concat(new byte[]{}, lastOne);
                }
                DataUtil.logHex(concat);
                // Adding the remainder makes start exactly equal to byteSize, which is the
                // condition the first branch tests.
                start += (byteSize - start);
                writeData(concat, Comm.UUID_write);
                Log.e(TAG, "最后一包不够162个数据就剩下多少传多少------->" + start);
            }
        }

    }


    /**
     * Sends the next step of the generic upload on the executor each time the device answers 0x21
     * or 0x22; the branch taken depends on how far uploadCurrentPosition has reached.
     */
    public void uploadData() {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs once every byte of uploadBytes is sent, writing the single closing packet
                // for the upload.
                if (uploadTotal - uploadCurrentPosition == 0) {
                    List<byte[]> conCats = new ArrayList<>();
                    conCats.add(new byte[]{});
                    for (int i = 0; i < conCats.size(); i++) {
                        byte[] packet = conCats.get(i);
                        DataUtil.logHex(packet);
                        writeData(packet, Comm.UUID_write);
                        try {
                            Thread.sleep(8);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (uploadTotal - uploadCurrentPosition > 0) {
                    // Same slicing as sendData: a 1000-byte file goes out as 354, 354 and then 292
                    // bytes.
                    if (uploadTotal - uploadCurrentPosition > maxSize) { //当剩余的字节数大于maxSize 循环的发送
                        byte[] chunk = new byte[maxSize]; //maxSize个字节
                        System.arraycopy(uploadBytes, uploadCurrentPosition, chunk, 0, maxSize);
                        byte[] concat = DataUtil.concat(new byte[]{}, chunk);
                        uploadCurrentPosition += maxSize;
                        DataUtil.logHex(concat);
                        writeData(concat, Comm.UUID_write);
                    } else {
                        byte[] lastOne = new byte[uploadTotal - uploadCurrentPosition];//最后一段不超过maxSize个字节的数据
                        System.arraycopy(uploadBytes, uploadCurrentPosition, lastOne, 0, (uploadTotal - uploadCurrentPosition));

                        byte[] concat;
                        if (lastOne.length > 0xfe) {
                            concat = DataUtil.concat(new byte[]{}, lastOne);
                        } else {
                            concat = DataUtil.concat(new byte[]{}, lastOne);
                        }
                        DataUtil.logHex(concat);
                        // Makes uploadCurrentPosition equal to uploadTotal, so the next accepted
                        // reply takes the closing branch above.
                        uploadCurrentPosition += (uploadTotal - uploadCurrentPosition);
                        writeData(concat, Comm.UUID_write);
                    }
                }
            }
        });
    }

    /**
     * Builds setPlan.bin from the JSON header and wn through HandleHauseFile, loads it into bytes
     * and byteSize, and starts the plan-file exchange with sendOne.
     */
    public void sendWordsHeader(String jsonStr, int wn) {
        try {
            HandleHauseFile.JsonHeadStrToJxwhause(context.getFilesDir() + "/setPlan.bin", jsonStr, wn);
        } catch (Exception e) {
            // When the file cannot be built, one packet is written and the method returns before
            // bytes, byteSize or start change.
            e.printStackTrace();
            byte[] bytes = new byte[]{};
            DataUtil.logHex(bytes);
            writeData(bytes, Comm.UUID_write);
            return;
        }
        file = new File(context.getFilesDir() + "/setPlan.bin");
        bytes = DataUtil.File2byte(file);
        // start is not reset here; it is zeroed by a 0x26 reply or by resetData, so a new plan
        // file starts at 0 only after one of those.
        byteSize = bytes.length;
        sendOne();
    }


    /**
     * writeBluetoothGattCharacteristic and gatt are both assigned in onServicesDiscovered, gatt
     * first, so whenever the characteristic is set, gatt is set too.
     */
    private void writeData(byte[] bytes, String uuid) {
        if (writeBluetoothGattCharacteristic != null) {
            writeBluetoothGattCharacteristic.setValue(bytes);
            gatt.writeCharacteristic(writeBluetoothGattCharacteristic);
        }
    }

    /**
     * Queued after a successful 0x33 reply; the device answers with sub-command 0x34, whose text
     * becomes the plan field.
     */
    private void requestPlanInfo() {
        Runnable planInfoRequest = new Runnable() {
            @Override
            public void run() {
                List<byte[]> conCats = new ArrayList<>();
                conCats.add(new byte[]{});
                for (int i = 0; i < conCats.size(); i++) {
                    byte[] bytes = conCats.get(i);
                    DataUtil.logHex(bytes);
                    getInstance(context).writeData(bytes, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.execute(planInfoRequest);
    }

    /**
     * Queued after a 0x34 reply, or straight after a 0x31 reply that mentions "machine"; the
     * device answers with sub-command 0x35, whose text becomes the device field.
     */
    private void requestMachineInfo() {
        Runnable machineInfoRequest = new Runnable() {
            @Override
            public void run() {
                List<byte[]> conCats = new ArrayList<>();
                conCats.add(new byte[]{});
                for (int i = 0; i < conCats.size(); i++) {
                    byte[] bytes = conCats.get(i);
                    DataUtil.logHex(bytes);
                    getInstance(context).writeData(bytes, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.execute(machineInfoRequest);
    }

    /**
     * Queued once the machine info has arrived; its packet uses group 0x30 with sub-command 0x36,
     * and the device's 0x36 reply completes the download.
     */
    private void finishDownload() {
        Runnable finishRequest = new Runnable() {
            @Override
            public void run() {
                byte[] bytes = "".getBytes();

                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_DOMNFILE, JXW_CMD_DOMNLOAD_FINISH, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    getInstance(context).writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.execute(finishRequest);
    }

    /**
     * Sends the login JSON under group 0x10, sub-command 0x11; the 0x12 reply decides between
     * onBindState and login in onCharacteristicChanged.
     */
    private void bind(String json) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = json.getBytes();

                byte[] header = new byte[]{'J', 'X', 'W', JXW_CMD_LOGIN, JXW_CMD_LOGIN_REQUEST, (byte) ((bytes.length) & 0xff)};

                byte[] concat = DataUtil.concat(header, bytes);
                List<byte[]> conCats = new ArrayList<>();

                if (concat.length > size) {
                    for (int j = 0; j < concat.length; ) {
                        int i = size + j;
                        if (i < concat.length) {
                            byte[] chunk = new byte[size];
                            System.arraycopy(concat, j, chunk, 0, size);
                            conCats.add(chunk);
                        } else {
                            byte[] chunk = new byte[concat.length - j];
                            System.arraycopy(concat, j, chunk, 0, chunk.length);
                            conCats.add(chunk);
                        }
                        j += size;
                    }

                } else {
                    conCats.add(concat);
                }

                for (int i = 0; i < conCats.size(); i++) {
                    byte[] packet = conCats.get(i);
                    DataUtil.logHex(packet);
                    getInstance(context).writeData(packet, Comm.UUID_write);
                    try {
                        Thread.sleep(8);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Called from onMtuChanged; it does nothing until onServicesDiscovered has found the notify
     * characteristic, and it assumes that characteristic carries the Comm.UUID_Notification
     * descriptor.
     */
    public void setBleNotification() {
        if (readBluetoothGattCharacteristic != null) {
            BluetoothGattDescriptor descriptor = readBluetoothGattCharacteristic.getDescriptor(
                    UUID.fromString(Comm.UUID_Notification));
            descriptor
                    .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // 先写描述符：读请求未完成时，writeDescriptor会失败
            if (gatt.writeDescriptor(descriptor))
                gatt.setCharacteristicNotification(readBluetoothGattCharacteristic,
                        true);
            gatt.readCharacteristic(readBluetoothGattCharacteristic);
        }
    }

    /**
     * Only logs when the feature is missing: the exception is thrown and caught on the spot, so
     * the constructor goes on to fetch the adapter anyway.
     */
    private void checkBLEDevice() {
        //是否支持蓝牙
        boolean isSupport = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        if (!isSupport) {
            Blog.i(TAG, "");
            try {
                throw new Exception("");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The first result whose name contains bleName ends the scan and is connected; results without
     * a name are skipped.
     */
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            try {
                BluetoothDevice device = result.getDevice();
                // getName can throw SecurityException without the connect permission on newer
                // Android versions; like a null bleName in contains(), that lands in the catch and
                // is reported as a failed login.
                String name = device.getName();
                Blog.i(TAG, name + "");
                if (name != null) {
                    if (name.contains(bleName)) {
                        // Stopping first also removes the scan timeout, so a later timeout cannot
                        // report a failure for a device that was found.
                        stopSearchDevices();
                        deviceConnectGatt(device);
                    }
                }
            } catch (Exception e) {
                setScan(false);
                if (getBleInterface() != null) bleInterface.login(false);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Blog.i(TAG, "onScanFailed");
            setScan(false);
            if (getBleInterface() != null) bleInterface.login(false);
        }
    };

    /**
     * GATT events arrive here on a Bluetooth binder thread; the success path runs from connection
     * to service discovery, MTU, notification setup and reply handling.
     */
    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    Blog.i(TAG, "");
                    // Service discovery leads to onServicesDiscovered, which requests the MTU, and
                    // that in turn enables notifications.
                    gatt.discoverServices();
                    if (getBleInterface() != null) {
                        bleInterface.setConnectState(true, gatt.getDevice().getName());
                        // bind is posted one second later on the main looper and only when a
                        // BLEInterface is set; if the write characteristic is not found by then,
                        // writeData drops the login packet.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bind(loginJson);
                            }
                        }, 1000);
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    Blog.i(TAG, "");
                    // Clears the plan and download offsets so that a new connection starts those
                    // transfers from 0; the status argument is not checked.
                    resetData();
                    disconnect();
                    // Closes the BluetoothGatt passed to this callback, freeing its client slot,
                    // so a reconnect needs a new connectGatt call.
                    gatt.close();
                    if (getBleInterface() != null) bleInterface.setConnectState(false, gatt.getDevice().getName());
                    break;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] valueArr = characteristic.getValue();
            DataUtil.logHex(valueArr);
            // Anything shorter than the six-byte header is ignored; a 10-byte notification carries
            // a 4-byte payload starting at index 6.
            if (valueArr == null || valueArr.length < 6) {
                return;
            }
            // Byte 3 selects the group branch below and byte 4 the sub-command within it,
            // mirroring the header layout the senders build.
            byte command = valueArr[3];

            // Login and bind replies; bleInterface is dereferenced directly in several of these
            // branches, so it must be set before connecting.
            if (command == JXW_CMD_LOGIN) {
                byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                if (valueArr[4] == JXW_CMD_LOGIN_REPLY) {
                    if (DataUtil.byteToString(bytes).contains(BIND_OK)) {
                        bleInterface.onBindState(true);
                        Blog.i(TAG, "");
                    } else if (DataUtil.byteToString(bytes).contains(OK)) {
                        Blog.i(TAG, "");
                        if (getBleInterface() != null) bleInterface.login(true);
                    } else if (DataUtil.byteToString(bytes).contains(BIND_FAILS)) {
                        bleInterface.onBindState(false);
                        Blog.i(TAG, "");
                    } else {
                        bleInterface.login(false);
                    }
                } else {
                    Blog.i(TAG, "");
                    if (getBleInterface() != null) bleInterface.login(false);
                }
            } else if (command == JXW_CMD_UNBIND) {
                byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                if (valueArr[4] == JXW_CMD_UNBIND_REPLY) {
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        if (getBleInterface() != null) {
                            bleInterface.unBind(true);
                            disconnect();
                        }
                        Blog.i(TAG, "解除绑定成功" + DataUtil.byteToString(bytes));
                    } else {
                        if (getBleInterface() != null) bleInterface.unBind(false);
                        Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    }

                } else {
                    if (getBleInterface() != null) bleInterface.unBind(false);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                }
            } else if (command == JXW_CMD_SETPLAN) {
                byte[] bytes = new byte[valueArr.length - 6];//解析设置计划返回的数据
                System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                if (valueArr[4] == JXW_CMD_SETPLAN_REPLY) {
                    if (DataUtil.byteToString(bytes).contains(UPLOAD)) {//去上传文件
                        SetPlanReplyBean setPlanReplyBean = new Gson().fromJson(DataUtil.byteToString(bytes), SetPlanReplyBean.class);
                        bleInterface.onUploadWordsHeader(setPlanReplyBean.bi);
                    } else if (DataUtil.byteToString(bytes).contains(OK)) {
                        if (getBleInterface() != null) {
                            bleInterface.setPlan(true);
                            Blog.i(TAG, "设置计划成功" + DataUtil.byteToString(bytes));
                        }
                    } else {
                        if (getBleInterface() != null) {
                            bleInterface.setPlan(false);
                            Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                        }
                    }
                } else {
                    bleInterface.setPlan(false);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                }
            } else if (command == JXW_CMD_DELETPLAN) {
                byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                if (valueArr[4] == JXW_CMD_DELETPLAN_REPLY) {
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        if (getBleInterface() != null) {
                            bleInterface.deletePlan(true);
                            Blog.i(TAG, "删除计划成功" + DataUtil.byteToString(bytes));
                        }
                    } else {
                        if (getBleInterface() != null) {
                            bleInterface.deletePlan(false);
                            Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                        }
                    }
                } else {
                    if (getBleInterface() != null) {
                        bleInterface.deletePlan(false);
                        Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    }
                }
            } else if (command == JXW_CMD_UPLOADFILE) {
                if (valueArr[4] == JXW_CMD_SETPLAN_UPLOADFILE_REQUEST) {

                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        // byteSize must be nonzero here, since integer division by zero throws;
                        // with byteSize 800 and start 354 this reports 44.
                        bleInterface.onUploadWordsHeader(start * 100 / byteSize);//回调进度
                        sendData();//发送数据
                    } else {
                        bleInterface.setPlan(false);
                        Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    }
                } else if (valueArr[4] == JXW_CMD_SETPLAN_UPLOADFILE_TRANSPORT) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        bleInterface.onUploadWordsHeader(start * 100 / byteSize);//回调进度
                        sendData();//发送数据
                    } else {
                        resetData();
                        bleInterface.setPlan(false);
                    }
                } else if (valueArr[4] == JXW_CMD_UPLOADFILE_REQUEST) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        // uploadListener is used without a null check, so setUploadListener must
                        // be called first; uploadTotal must also be nonzero for this percentage.
                        uploadListener.onUploadProcess(uploadCurrentPosition * 100 / uploadTotal);
                        uploadData();
                    } else {
                        resetData();
                        uploadListener.onUploadResult(false);
                    }
                } else if (valueArr[4] == JXW_CMD_UPLOADFILE_TRANSPORT) {
                    byte[] data = new byte[valueArr.length - 6];
                    System.arraycopy(valueArr, 6, data, 0, data.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(data));
                    if (DataUtil.byteToString(data).contains(OK)){
                        uploadListener.onUploadProcess(uploadCurrentPosition * 100 / uploadTotal);
                        uploadData();
                    } else {
                        resetData();
                        uploadListener.onUploadResult(false);
                    }
                } else if (valueArr[4] == JXW_CMD_SETPLAN_UPLOADFILE_FINISH) {//文件传输成功

                    // Cleared before the result is examined, so a failed finish also lets the next
                    // plan file start from offset 0.
                    start = 0;//当整个计划上传成功后把计数器清零
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {//如果成功

                        bleInterface.setPlan(true);
                    } else {

                        bleInterface.setPlan(false);
                    }
                } else if (valueArr[4] == JXW_CMD_UPLOADFILE_FINISH) {
                    byte[] data = new byte[valueArr.length - 6];
                    System.arraycopy(valueArr, 6, data, 0, data.length);
                    Blog.i(TAG, "0x23上传文件返回的数据" + DataUtil.byteToString(data));
                    if (DataUtil.byteToString(data).contains(OK)){
                        uploadListener.onUploadResult(true);
                        // Only a successful finish resets the position; after a failed finish, the
                        // next upload starts from the old offset unless the caller resets it.
                        uploadCurrentPosition = 0;
                    } else {
                        uploadListener.onUploadResult(false);
                    }
                }
            } else if (command == JXW_CMD_DOMNFILE) {
                // The first download reply gives either the total byte count of the file or a
                // "machine" marker, which skips straight to the machine info step.
                if (valueArr[4] == JXW_CMD_DOMNFILE_REQUEST) {//第一次返回的数据是bin的总字节个数
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "0x31下载返回的数据" + DataUtil.byteToString(bytes));

                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        // Cleared first, so a machine-only download leaves downByte null and the
                        // final step then fills only the device field.
                        downByte = null;
                        if (DataUtil.byteToString(bytes).contains("machine")) {//下载设备信息
                            requestMachineInfo();
                        } else {
                            String size = DataUtil.byteToString(bytes).replaceAll("", "");
                            Blog.i(TAG, size);
                            int total;
                            try {
                                // Text that is not a whole number becomes -1, and that or any
                                // negative count ends the download with a failure.
                                total = Integer.parseInt(size);
                            } catch (NumberFormatException e) {
                                total = -1;
                            }
                            if (total < 0) {
                                if (getDownListener() != null) downListener.onDownResult(false, null);
                                return;
                            }
                            // downCurrentPosition is not cleared here; it relies on an earlier
                            // 0x33 reply or a disconnect having zeroed it, otherwise the bounds
                            // check below rejects chunks early.
                            downByte = new byte[total];
                            byte[] data = "".getBytes();
                            byte[] concat = DataUtil.concat(new byte[]{}, data);
                            writeData(concat, Comm.UUID_write);
                        }
                    } else {
                        if (getDownListener() != null) downListener.onDownResult(false, null);
                    }
                } else if (valueArr[4] == JXW_CMD_DOMNFILE_TRANSPORT) {
                    // Each chunk is copied on the executor, so chunk copies and acknowledgements
                    // are ordered behind any packets already queued.
                    thread.execute(new Runnable() {
                        @Override
                        public void run() {
                            byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                            System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                            Blog.i(TAG, "0x32下载返回的数据" + DataUtil.byteToString(bytes));
                            // Rejects a chunk when no buffer exists or when it would run past the
                            // end; with a total of 1000 and position 900, a 150-byte chunk fails
                            // because only 100 bytes remain.
                            if (downByte == null || downCurrentPosition < 0
                                    || bytes.length > downByte.length - downCurrentPosition) {
                                if (getDownListener() != null) downListener.onDownResult(false, null);
                                return;
                            }
                            System.arraycopy(bytes, 0, downByte, downCurrentPosition, bytes.length);
                            downCurrentPosition = downCurrentPosition + bytes.length;
                            byte[] data = "".getBytes();

                            if (getDownListener() != null)
                                downListener.onDownProcess(downByte.length == 0 ? 100 : downCurrentPosition * 100 / downByte.length);
                            byte[] concat = DataUtil.concat(new byte[]{}, data);
                            writeData(concat, Comm.UUID_write);

                        }
                    });

                } else if (valueArr[4] == JXW_CMD_DOMNFILE_FINISH) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        // Resets the fill position once the file part is complete, then moves on
                        // to the plan info request.
                        downCurrentPosition = 0;
                        Blog.i(TAG, "");
                        requestPlanInfo();
                    } else {
                        if (getDownListener() != null) downListener.onDownResult(false, null);
                    }
                } else if (valueArr[4] == JXW_CMD_DOMNPLANINFO_REQUEST) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "0x34下载后续返回的数据" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(FAILS)) {
                        if (getDownListener() != null) downListener.onDownResult(false, null);
                    } else {
                        // The machine info request is queued before plan is stored; both happen in
                        // this callback, so plan is set before this method returns.
                        requestMachineInfo();
                        plan = DataUtil.byteToString(bytes);

                    }
                } else if (valueArr[4] == JXW_CMD_DOMNMACHINEINFO_REQUEST) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "0x35下载后续返回的数据" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(FAILS)) {
                        if (getDownListener() != null) downListener.onDownResult(false, null);
                    } else {
                        device = DataUtil.byteToString(bytes);
                        finishDownload();

                    }
                } else if (valueArr[4] == JXW_CMD_DOMNLOAD_FINISH) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "0x36下载后续返回的数据" + DataUtil.byteToString(bytes));
                    // Assembles the result: the received bytes go to download.bin in the files
                    // directory, HandleHauseFile turns that file into JSON, and Gson parses it
                    // into DownloadBean, with device and plan attached.
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        try {
                            DownloadBean downloadBean = new DownloadBean();
                            if (downByte != null) {
                                String json = "";
                                File file = DataUtil.bytesToFile(downByte, context.getFilesDir().getAbsolutePath() + "/", "download.bin");
                                if (file != null) {
                                    String path = file.getAbsolutePath();
                                    json = HandleHauseFile.JxwhauseToJsonStr(path);
                                    downloadBean = new Gson().fromJson(json, DownloadBean.class);
                                    downloadBean.device = device;
                                    downloadBean.plan = plan;
                                } else {
                                    downloadBean.device = device;
                                }
                                Blog.i(TAG, "下载的bin文件转成json后" + json);
                            } else {
                                downloadBean.device = device;
                            }
                            if (getDownListener() != null) {
                                downListener.onDownResult(true, downloadBean);
                            }
                        } catch (Exception e) {
                            // This path uses downListener without the null check the other paths
                            // have, so a listener must be set before downloading.
                            downListener.onDownResult(false, null);
                            e.printStackTrace();
                        }
                    } else {
                        if (getDownListener() != null) downListener.onDownResult(false, null);
                    }
                }
            } else if (command == JXW_CMD_RESETPLAN) {
                // Only the 0x62 reply can report success; any other sub-command in the reset group
                // counts as a failure.
                if (valueArr[4] == JXW_CMD_RESETPLAN_REPLY) {
                    byte[] bytes = new byte[valueArr.length - 6];//解析返回的数据
                    System.arraycopy(valueArr, 6, bytes, 0, bytes.length);
                    Blog.i(TAG, "" + DataUtil.byteToString(bytes));
                    if (DataUtil.byteToString(bytes).contains(OK)) {
                        Blog.i(TAG, "0x62重置计划成功");
                        bleInterface.resetPlan(true);
                    } else {
                        Blog.i(TAG, "");
                        bleInterface.resetPlan(false);
                    }
                } else {
                    Blog.i(TAG, "");
                    bleInterface.resetPlan(false);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            // Notifications are enabled only after a successful MTU change; on failure nothing
            // else is set up, and no replies will arrive.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Blog.i(TAG, "onMtuChanged success MTU = " + mtu);
                setBleNotification();
            } else {
                Blog.i(TAG, "onMtuChanged fail " + mtu);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothHelper.this.gatt = gatt;
                // A 360-byte packet fits in one ATT write only with an MTU of at least 363,
                // because ATT uses 3 bytes of each packet; 512 is requested for that headroom.
                gatt.requestMtu(512);//这里设置了上线了
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (int i = 0; i < gattServices.size(); i++) {
                    BluetoothGattService bluetoothGattService = gattServices.get(i);
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService
                            .getCharacteristics();
                    // UUID.toString gives lowercase text, so the Comm service, write and read
                    // strings must be lowercase to match; the service and read strings match as
                    // substrings, the write UUID only as an exact string.
                    if (bluetoothGattService.getUuid().toString().contains(Comm.UUID_service_conn)) {
                        for (int j = 0; j < bluetoothGattCharacteristics.size(); j++) {
                            if (bluetoothGattCharacteristics.get(j).getUuid().toString().equals(Comm.UUID_write)) {
                                Blog.i(TAG, "写入数据的特性UUID为" + bluetoothGattCharacteristics.get(j).getUuid().toString());
                                writeBluetoothGattCharacteristic = bluetoothGattCharacteristics.get(j);
                            } else if (bluetoothGattCharacteristics.get(j).getUuid().toString().contains(Comm.UUID_read_conn)) {
                                Blog.i(TAG, "读取数据的特性UUID为" + bluetoothGattCharacteristics.get(j).getUuid().toString());
                                readBluetoothGattCharacteristic = bluetoothGattCharacteristics.get(j);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs SCAN_TIMEOUT after startSearchDevices unless removed; the failure is reported and
     * isScan cleared only when a BLEInterface is set, so without one isScan stays true.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothLeScanner!=null){//停止扫描
                bluetoothLeScanner.stopScan(scanCallback);
                if (getBleInterface() != null) {
                    Blog.i(TAG, "未扫描到相应设备");
                    bleInterface.login(false);
                    setScan(false);
                }
            }
        }
    };
}
