/*
 * Decides what a page alert means by the WebView's current URL. On the print page the alert text
 * is raw printer data; anywhere else it is shown in a dialog with one confirm button. Printing
 * connects a TCP socket on a new thread to the address and port from the printer settings, writes
 * the text as GBK bytes and reports each stage by broadcast.
 */
package com.galsadex.mworkstation.print;

import android.content.DialogInterface;
import android.content.Intent;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.PrinterNetConfigActivity;
import com.galsadex.mworkstation.activity.web.BaseWebActivity;
import com.galsadex.mworkstation.widget.MDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 网页 alert 的处理：一般页面把内容显示出来；打印页面（HealthD6View.aspx）alert 的内容就是打印数据，
 * 在后台线程经网络（打印机设置里的地址和端口）发给打印机，并以 mhealth.print* 广播报告进度
 * （开始、完成，连接或发送出错时为中断），由 BaseWebActivity 显示。
 */
public class OnJsAlertHandler {
    //打印页面，与 BaseWebActivity 显示打印设置按钮的页面相同
    private static final String PRINT_PAGE = "HealthD6View.aspx";
    //打印机常用 GBK 编码的中文
    private static final String PRINT_CHARSET = "GBK";
    /**
     * In milliseconds; a connection not made within 5 s fails and is broadcast as interrupted.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private final BaseWebActivity mActivity;

    public OnJsAlertHandler(BaseWebActivity activity) {
        mActivity = activity;
    }

    public void handleAlertMessage(String message) {
        String url = mActivity.getWebView().getUrl();
        // A substring match, so the print page with any query string counts. A null URL, when
        // nothing is loaded, gets the dialog.
        if (url != null && url.contains(PRINT_PAGE)) {
            print(message);
        } else {
            new MDialog.Builder(mActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .build()
                    .show();
        }
    }

    private void print(final String data) {
        final String ip = PrinterNetConfigActivity.getPrinterIp(mActivity);
        // Parsed on the calling thread before the worker starts, so a non-numeric port setting
        // throws NumberFormatException here.
        final int port = Integer.parseInt(PrinterNetConfigActivity.getPrinterPort(mActivity));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Broadcast order is start-connect, printCurve once connected, then finished after
                // the flush.
                mActivity.sendBroadcast(new Intent("mhealth.printer.start.connect"));
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                    mActivity.sendBroadcast(new Intent("mhealth.printCurve"));
                    OutputStream os = socket.getOutputStream();
                    os.write(data.getBytes(PRINT_CHARSET));
                    os.flush();
                    mActivity.sendBroadcast(new Intent("mhealth.print.finished"));
                } catch (IOException e) {
                    e.printStackTrace();
                    mActivity.sendBroadcast(new Intent("mhealth.print.Interrupted"));
                } finally {
                    try {
                        // Runs on both the success and failure paths, so the socket is always
                        // closed.
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "print").start();
    }
}
