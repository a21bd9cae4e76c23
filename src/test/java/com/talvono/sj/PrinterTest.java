package com.talvono.sj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.gh.mutipush.GhMusicService;
import com.gh.print.BluetoothPrintService;
import com.gh.ts.GhNoticeService;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import fragment.ProcessedFragment;
import standin.Backend;

public class PrinterTest extends StandInTest {
    private static final Charset GBK = Charset.forName("GBK");
    private static final String MAC = "00:11:22:33:44:55";

    // ---- the printer: Robolectric's Bluetooth shadows ----

    private ShadowBluetoothAdapter adapter() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    /** Bluetooth on, with a paired printer and a paired phone. */
    private void pairedPrinter() {
        adapter().setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device(MAC, "小票机"));
        bonded.add(device("66:77:88:99:AA:BB", "耳机"));
        adapter().setBondedDevices(bonded);
    }

    private static BluetoothDevice device(String mac, String name) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        return d;
    }

    /** The thread that wrote to the printer last. */
    private volatile Thread writer;

    /** What the app writes to the printer's RFCOMM socket from now on (a new socket: the last print closed the old). */
    private ByteArrayOutputStream printerOutput() throws Exception {
        ShadowBluetoothDevice.reset();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        shadowOf(device(MAC, "小票机").createRfcommSocketToServiceRecord(BluetoothPrintService.SPP_UUID))
                .setOutputStream(new PipedOutputStream() {
                    @Override
                    public void write(int b) {
                        writer = Thread.currentThread();
                        out.write(b);
                    }

                    @Override
                    public void write(byte[] b, int off, int len) {
                        writer = Thread.currentThread();
                        out.write(b, off, len);
                    }
                });
        return out;
    }

    private SharedPreferences blueInfo() {
        return app.getSharedPreferences("blueInfo", 0);
    }

    /** Runs the print service as the system does for the startService call the app just made. */
    private BluetoothPrintService runStartedService() {
        Intent started = started(BluetoothPrintService.class);
        BluetoothPrintService service = Robolectric.buildService(BluetoothPrintService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        return service;
    }

    /** The last start of this service that the app asked for (the home shell starts other services too). */
    private Intent started(Class<?> service) {
        Intent found = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(found);
        return found;
    }

    private static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // past the double-click guard
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent next = waitForStart(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    // ---- the way to the printer pages: 门店运营 → 打印机设置 → the picker ----

    private IndexActivity home;
    private ActivityController<BluetoothsetActivity> settings;
    private ActivityController<FindBluetoothPrintActivity> pickerController;
    private FindBluetoothPrintActivity picker;

    private void openPicker() {
        home = startLoggedIn();
        tap(home.findViewById(R.id.llay_store_operation));
        tap(home.findViewById(R.id.bluetooth));
        Intent next = waitForStart(home);
        assertEquals(BluetoothsetActivity.class.getName(), next.getComponent().getClassName());
        settings = Robolectric.buildActivity(BluetoothsetActivity.class, next).setup();
        tap(settings.get().findViewById(R.id.blue_connection));
        Intent find = waitForStart(settings.get());
        assertEquals(FindBluetoothPrintActivity.class.getName(), find.getComponent().getClassName());
        pickerController = Robolectric.buildActivity(FindBluetoothPrintActivity.class, find).setup();
        picker = pickerController.get();
    }

    /** 连接 on the printer's row; returns the printer page it opens. */
    private BluetoothtextActivity connectPrinter() {
        tap(row((ListView) picker.findViewById(R.id.lv_bluetooth), 0).findViewById(R.id.tv_search));
        return open(BluetoothtextActivity.class, picker);
    }

    @Test
    public void pickAPrinter() {
        pairedPrinter();
        openPicker();
        assertEquals("未连接", text(settings.get().getWindow().getDecorView(), R.id.printname));
        ListView list = picker.findViewById(R.id.lv_bluetooth);
        assertEquals(2, list.getAdapter().getCount());
        View printer = row(list, 0);
        assertEquals("小票机#" + MAC, text(printer, R.id.tv_name));
        assertEquals("连接", text(printer, R.id.tv_search));
        assertEquals(View.GONE, picker.findViewById(R.id.tv_bluetooth_message).getVisibility());

        BluetoothtextActivity page = connectPrinter();
        assertEquals("小票机", blueInfo().getString("name", ""));
        assertEquals(MAC, blueInfo().getString("temString", ""));
        assertEquals("小票机", text(page.getWindow().getDecorView(), R.id.name));
        assertEquals("已连接", text(row(list, 0), R.id.tv_search));
        assertEquals("连接", text(row(list, 1), R.id.tv_search));

        settings.pause().stop().restart().start().resume();
        assertEquals("小票机", text(settings.get().getWindow().getDecorView(), R.id.printname));
    }

    @Test
    public void pickerSaysWhyNothingIsListed() {
        adapter().setEnabled(false);
        openPicker();
        ListView list = picker.findViewById(R.id.lv_bluetooth);
        assertEquals("蓝牙未开启，请先在系统设置中打开蓝牙", text(picker.getWindow().getDecorView(), R.id.tv_bluetooth_message));
        assertEquals(0, list.getAdapter().getCount());

        adapter().setEnabled(true); // switched on in the system settings, nothing paired yet
        pickerController.pause().resume();
        assertEquals("没有已配对的蓝牙设备，请先在系统蓝牙设置中配对打印机",
                text(picker.getWindow().getDecorView(), R.id.tv_bluetooth_message));
        assertEquals(View.VISIBLE, picker.findViewById(R.id.tv_bluetooth_message).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void testPage() throws Exception {
        pairedPrinter();
        openPicker();
        BluetoothtextActivity page = connectPrinter();
        ByteArrayOutputStream printed = printerOutput();
        tap(page.findViewById(R.id.newblue));
        runStartedService();
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // ESC @ (reset), ESC 2 (default spacing), ESC a 1 (centre), GS ! 17 (double size), ESC E 1 (bold)
        expected.write(new byte[]{27, 64, 27, 50, 27, 97, 1, 29, 33, 17, 27, 69, 1});
        expected.write("打印测试\n\n\n\n\n\n".getBytes(GBK));
        waitUntil(() -> printed.size() >= expected.size()); // the job writes on its own thread
        settle();
        assertArrayEquals(expected.toByteArray(), printed.toByteArray());
    }

    @Test
    public void autoPrintSwitchAndDisconnect() {
        pairedPrinter();
        openPicker();
        BluetoothtextActivity page = connectPrinter();
        tap(page.findViewById(R.id.switch_btn));
        assertEquals("1", blueInfo().getString("flag", ""));

        // the page shows the saved switch: opened again, one tap turns it off
        BluetoothtextActivity again = Robolectric.buildActivity(BluetoothtextActivity.class).setup().get();
        tap(again.findViewById(R.id.switch_btn));
        assertEquals("0", blueInfo().getString("flag", ""));
        again.finish();

        tap(page.findViewById(R.id.closebluetooth));
        assertTrue(page.isFinishing());
        assertEquals("", blueInfo().getString("name", "x"));
        assertEquals("", blueInfo().getString("temString", "x"));
        assertEquals("连接", text(row((ListView) picker.findViewById(R.id.lv_bluetooth), 0), R.id.tv_search));
        settings.pause().stop().restart().start().resume();
        assertEquals("未连接", text(settings.get().getWindow().getDecorView(), R.id.printname));
    }

    @Test
    public void pickerForgetsTheConnectedPrinter() {
        pairedPrinter();
        openPicker();
        connectPrinter();
        ListView list = picker.findViewById(R.id.lv_bluetooth);
        tap(row(list, 0).findViewById(R.id.tv_search)); // 已连接
        assertEquals("", blueInfo().getString("temString", "x"));
        assertEquals("连接", text(row(list, 0), R.id.tv_search));
    }

    // ---- printing an order from its detail ----

    private OrderInformationActivity detailOf(String orderId) {
        savedAccount("101", "123456");
        Intent intent = new Intent(app, OrderInformationActivity.class).putExtra("orderId", orderId);
        OrderInformationActivity detail = Robolectric.buildActivity(OrderInformationActivity.class, intent).setup().get();
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_sno).length() > 0);
        return detail;
    }

    private static String receipt(ByteArrayOutputStream printed) {
        return new String(printed.toByteArray(), GBK);
    }

    @Test
    public void printAnOrder() throws Exception {
        pairedPrinter();
        openPicker();
        connectPrinter();
        tap(home.findViewById(R.id.llay_processed));
        ProcessedFragment processed = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProcessedFragment) processed = (ProcessedFragment) f;
        }
        ListView orders = processed.newOrderFragment.getView().findViewById(R.id.lv_processed_order);
        waitUntil(() -> orders.getAdapter().getCount() > 2);
        orders.performItemClick(row(orders, 1), 1, 1); // the newest new order: 1004, 赵女士
        OrderInformationActivity detail = open(OrderInformationActivity.class, home);
        waitUntil(() -> "88001004".equals(text(detail.getWindow().getDecorView(), R.id.tv_order_sno)));

        ByteArrayOutputStream printed = printerOutput();
        tap(detail.findViewById(R.id.tv_print_ok));
        runStartedService();
        waitUntil(() -> receipt(printed).contains("\n\n\n\n\n"));
        String r = receipt(printed);
        assertTrue(r.startsWith("\u001b@\u001b2"));
        assertTrue(r, r.contains("\u001bE\u0001**#15西湖外卖**\n")); // day number and site, double size, bold
        assertTrue(r, r.contains("*红运小厨*\n\n"));
        assertTrue(r, Pattern.compile("回锅肉\n +1 +32\\.00元\n米饭\n +1 +2\\.00元\n").matcher(r).find());
        assertTrue(r, Pattern.compile("配送费 +5\\.00元\n").matcher(r).find());
        assertTrue(r, r.contains("原价:39.00元\n"));
        assertTrue(r, r.contains("已支付 \u001bE\u0001\u001d!\u000139.00元\n")); // bold, double height
        assertTrue(r, r.contains("拱墅区莫干山路100号耀江国际1203\n13800000004\n赵女士"));
        assertFalse(r, r.contains("备注:"));
    }

    @Test
    public void pickupReceiptPrintsTheRemarkAndPickupTime() throws Exception {
        pairedPrinter();
        blueInfo().edit().putString("name", "小票机").putString("temString", MAC).commit();
        OrderInformationActivity detail = detailOf("1003");
        ByteArrayOutputStream printed = printerOutput();
        tap(detail.findViewById(R.id.tv_print_ok));
        runStartedService();
        waitUntil(() -> receipt(printed).contains("\n\n\n\n\n"));
        String r = receipt(printed);
        assertTrue(r, r.contains("备注:到店自取，请打包\n"));
        assertFalse(r, r.contains("送达时间"));
        assertFalse(r, r.contains("配送费"));
        assertTrue(r, r.contains("自取时间:\n\u001bE\u0001\u001d!\u0011" + Backend.today() + " 12:10\n"));
        assertTrue(r, r.contains("自取电话:\n\u001bE\u0001\u001d!\u001113800000003\n"));
    }

    @Test
    public void aPrintWhoseOrderCannotBeFetchedSaysSo() {
        pairedPrinter();
        blueInfo().edit().putString("name", "小票机").putString("temString", MAC).commit();
        OrderInformationActivity detail = detailOf("1003");
        backend.stop();
        tap(detail.findViewById(R.id.tv_print_ok));
        runStartedService();
        waitForToast("网络延迟,请稍后重试");
    }

    @Test
    public void aPrintThatCannotGoOutSaysWhyAndIsNotPrintedLater() throws Exception {
        pairedPrinter();
        OrderInformationActivity detail = detailOf("1004");
        tap(detail.findViewById(R.id.tv_print_ok));
        BluetoothPrintService service = runStartedService();
        waitForToast("未链接打印机");

        // a printer is picked; the next print is the one asked for, not the one refused above
        blueInfo().edit().putString("name", "小票机").putString("temString", MAC).commit();
        ByteArrayOutputStream printed = printerOutput();
        Intent testPage = new Intent(app, BluetoothPrintService.class).putExtra("type", "PringContent").putExtra("dno", "打印测试\n\n");
        service.onStartCommand(testPage, 0, 2);
        waitUntil(() -> printed.size() > 0);
        settle();
        assertFalse(receipt(printed).contains("红运小厨"));
        assertTrue(receipt(printed).contains("打印测试"));

        // the printer does not answer (the last print closed its socket): the test page is dropped, not printed later
        service.onStartCommand(testPage, 0, 3);
        settle();
        ByteArrayOutputStream next = printerOutput();
        tap(detail.findViewById(R.id.tv_print_ok));
        service.onStartCommand(started(BluetoothPrintService.class), 0, 4);
        waitUntil(() -> receipt(next).contains("\n\n\n\n\n"));
        settle();
        assertTrue(receipt(next).contains("*红运小厨*"));
        assertFalse(receipt(next).contains("打印测试"));

        // no Bluetooth on the phone
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothPrintService fresh = Robolectric.buildService(BluetoothPrintService.class).create().get();
        ShadowToast.reset();
        fresh.onStartCommand(testPage, 0, 1);
        waitForToast("打印设备链接失败");
    }

    @Test
    public void printsAwayFromTheMainThreadToTheLastPickedPrinterAndSaysWhenTheLineDrops() throws Exception {
        pairedPrinter();
        blueInfo().edit().putString("name", "小票机").putString("temString", MAC).commit();
        BluetoothPrintService service = Robolectric.buildService(BluetoothPrintService.class).create().get();
        Intent testPage = new Intent(app, BluetoothPrintService.class).putExtra("type", "PringContent").putExtra("dno", "打印测试\n\n");
        ByteArrayOutputStream printed = printerOutput();
        service.onStartCommand(testPage, 0, 1);
        waitUntil(() -> printed.size() > 0);
        settle();
        assertNotEquals(Looper.getMainLooper().getThread(), writer);

        // another paired printer is picked while the service runs
        blueInfo().edit().putString("name", "耳机").putString("temString", "66:77:88:99:AA:BB").commit();
        ByteArrayOutputStream next = printerOutput();
        service.onStartCommand(testPage, 0, 2);
        waitUntil(() -> next.size() > 0);
        settle();
        Field used = BluetoothPrintService.class.getDeclaredField("mBluetoothDevice");
        used.setAccessible(true);
        assertEquals("66:77:88:99:AA:BB", ((BluetoothDevice) used.get(service)).getAddress());

        // the printer goes away at the first byte: the rest is not written, and the user is told
        ShadowBluetoothDevice.reset();
        List<Integer> tries = Collections.synchronizedList(new ArrayList<>());
        shadowOf(device(MAC, "小票机").createRfcommSocketToServiceRecord(BluetoothPrintService.SPP_UUID))
                .setOutputStream(new PipedOutputStream() {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        tries.add(len);
                        throw new IOException("gone");
                    }
                });
        ShadowToast.reset();
        service.onStartCommand(testPage, 0, 3);
        waitForToast("打印设备链接失败");
        settle();
        assertEquals(1, tries.size());
    }

    // ---- auto-print: the notice service sends each order it sees first to the printer ----

    /** The other services the notice service starts in its next poll, 30 s on, up to its rings (at first for refunds too). */
    private List<Intent> nextPoll(int rings) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        List<Intent> started = new ArrayList<>();
        int[] rung = {0};
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (GhMusicService.class.getName().equals(i.getComponent().getClassName())) rung[0]++;
                else started.add(i);
            }
            return rung[0] == rings;
        });
        return started;
    }

    private void newOrder(String id) {
        synchronized (backend.state) {
            JsonObject copy = backend.byField("orders", "id", "1004").deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("dno", "8800" + id);
            copy.addProperty("daycode", id.substring(2));
            backend.state.getAsJsonArray("orders").add(copy);
        }
    }

    @Test
    public void autoPrintPrintsEachNewOrderOnceWhileTheSwitchIsOn() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi"); // MainActivity starts the notice service on this maker's phones
        pairedPrinter();
        openPicker();
        BluetoothtextActivity page = connectPrinter();
        tap(page.findViewById(R.id.switch_btn));
        Robolectric.buildService(GhNoticeService.class, started(GhNoticeService.class)).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, nextPoll(2).size()); // the four orders waiting at login

        newOrder("1099");
        List<Intent> poll = nextPoll(1);
        assertEquals(1, poll.size());
        Intent print = poll.get(0);
        assertEquals("CheckDno", print.getStringExtra("type"));
        assertEquals("88001099", print.getStringExtra("dno"));
        ByteArrayOutputStream printed = printerOutput();
        Robolectric.buildService(BluetoothPrintService.class, print).create().get().onStartCommand(print, 0, 1);
        waitUntil(() -> receipt(printed).contains("\n\n\n\n\n"));
        String r = receipt(printed);
        assertTrue(r, r.contains("**#99西湖外卖**\n") && r.contains("*红运小厨*\n"));
        assertTrue(r, Pattern.compile("回锅肉\n +1 +32\\.00元\n米饭\n +1 +2\\.00元\n").matcher(r).find());
        assertTrue(r, r.contains("39.00元\n"));

        tap(page.findViewById(R.id.switch_btn));
        newOrder("1098");
        assertEquals(0, nextPoll(1).size());
    }
}
