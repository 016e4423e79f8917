package com.robot.td.minirobot.utils.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.robot.td.minirobot.R;
import com.robot.td.minirobot.utils.DialogUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.NetUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

public class CHCodeShareServerUtil {
    public static ImageView qrCodeView;
    public static TextView tipText;
    public static NioSocketAcceptor acceptor;
    public static Dialog dialog;
    /**
     * Set by showShareDialog before the server starts and read for each new session, so a later
     * showShareDialog changes what newly connecting clients receive.
     */
    public static String code;
    public static AsyncTask<Void, Void, Bitmap> encodeTask ;


    public static void startServer(final Activity activity){
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("logger", new LoggingFilter());
        // The text-line encoder adds a line delimiter to each write. The client trims its decoded
        // text before checking the end marker, so the delimiter does not break the match.
        acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new TextLineCodecFactory(Charset.forName("UTF-8"))));
        acceptor.setHandler(new ServerHandler());
        acceptor.getSessionConfig().setReadBufferSize(2048);
        // A session that sees no reads or writes for 10 seconds raises an idle event.
        acceptor.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
        try{
            // bind throws if the port cannot be taken, for example when it is already in use. The
            // catch logs this and closes the dialog, and the QR task is never started.
            acceptor.bind(new InetSocketAddress(8066));
            encodeTask =  new AsyncTask<Void, Void, Bitmap>() {
                @Override
                public Bitmap doInBackground(Void... voids) {
                    // dp2px turns 150 dp into pixels for the QR side, for example 300 px at a
                    // density of 2.
                    return QRCodeEncoder.syncEncodeQRCode("RobotMakeStart"+ NetUtils.getIpAddress(activity), BGAQRCodeUtil.dp2px(activity, 150.0F));
                }

                @Override
                public void onPostExecute(Bitmap bitmap) {
                    // A null bitmap means encoding failed, and without the QR a receiver cannot
                    // learn the host, so sharing is stopped.
                    if(bitmap!=null){
                        getQrCodeView().setImageBitmap(bitmap);
                        getQrCodeView().setVisibility(View.VISIBLE);
                    }else{
                        stopSharing();
                    }

                }
            }.execute();
        }catch (Exception e){
            LogUtils.info(e.toString());
            stopSharing();
        }
    }

    /**
     * unbind stops accepting and dispose releases the acceptor's threads. Setting the field to
     * null makes a repeated call skip this block.
     */
    public static void stopServer(){
        if(acceptor!=null){
            acceptor.unbind();
            acceptor.dispose();
            acceptor = null ;
        }
        if(encodeTask!=null){
            // With true, a running doInBackground may be interrupted, and onPostExecute is not
            // delivered for a cancelled task.
            encodeTask.cancel(true);
        }
    }

    public static void start(Activity activity){
        startServer(activity);
    }


    /**
     * Reached from the close button, from a bind failure and from a failed QR encode.
     */
    public static void  stopSharing(){
        stopServer();
       if(dialog!=null){
           dialog.dismiss();
       }
    }
    public static TextView setTipText(TextView tipText) {
        CHCodeShareServerUtil.tipText = tipText;
        return tipText;
    }

    public static ImageView setQrCodeView(ImageView qrCodeView) {
        CHCodeShareServerUtil.qrCodeView = qrCodeView;
        return qrCodeView;
    }

    public static TextView getTipText() {
        return tipText;
    }

    public static ImageView getQrCodeView() {
        return qrCodeView;
    }

    public static Dialog setDialog(Dialog dialog) {
        CHCodeShareServerUtil.dialog = dialog;
        return dialog;
    }

    /**
     * The views and dialog are stored before start, so onPostExecute finds qrCodeView already set.
     */
    public static void showShareDialog(final Activity activity, String code){
        CHCodeShareServerUtil.code = code;
        DialogUtils.showFullScreenDialog(activity, new DialogUtils.CallBack() {
            @Override
            public void onDialogCreated(Dialog dialog, ViewGroup viewGroup) {
                LayoutInflater mInflater = LayoutInflater.from(activity);
                View layout = mInflater.inflate(R.layout .ch_dialog_code_share_tip, viewGroup);
                layout.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stopSharing();
                    }
                });
                setTipText(layout.findViewById(R.id.tipTextView));
                getTipText().setText(R.string.TCP_service_opening);
                setQrCodeView(layout.findViewById(R.id.qrCode));
                dialog.setCancelable(false);
                dialog.show();
                setDialog(dialog);
                start(activity);
            }
        });
    }

    public static String getCode() {
        return code;
    }

    /**
     * The private constructor means instances come only from startServer.
     */
    public static class ServerHandler extends IoHandlerAdapter {
        private ServerHandler() {}

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            super.sessionClosed(session);
            LogUtils.info("sessionClosed:"+session.toString());
        }



        /**
         * Runs once for each accepted client. With code "abc" the client receives
         * RobotMakeStartabcRobotMakeEnd followed by the codec's delimiter.
         */
        @Override
            public void sessionOpened( IoSession session ) throws Exception
            {
                super.sessionOpened(session);
                LogUtils.info("sessionOpened:"+session.toString());
                // send the shared code wrapped in start/end markers
                session.write("RobotMakeStart"+getCode()+"RobotMakeEnd");
            }
    }
}
