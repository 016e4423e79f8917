/*
 * Wraps a MINA NioSocketConnector aimed at one host and port from a ConnectionConfig. connect
 * blocks until a single attempt finishes and reports whether a session exists. Incoming raw bytes
 * build up in the handler until the decoded text is framed by the start and end markers. The inner
 * code is then sent as a local broadcast and passed to the static listener. close cancels any
 * pending attempt and disposes the connector, after which connect cannot be used on this instance.
 */
package com.robot.td.minirobot.utils.share;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.robot.td.minirobot.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.logging.LoggingFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class ConnectionManager {
    public WeakReference<Context> contextRef;
    public ConnectionConfig config;
    public InetSocketAddress address;
    public IoSession session;
    public NioSocketConnector connector;
    public volatile ConnectFuture future;
    /**
     * Static, so it is shared by every manager, and setListener on any instance replaces it for
     * all of them.
     */
    public static ReciverListener listener;
    public ConnectionManager(ConnectionConfig config) {
        this.config = config;
        // The handler built in createConnector takes the context straight from this reference and
        // holds it directly.
        this.contextRef = new WeakReference<Context>(config.getContext());
        createConnector();
    }

    /**
     * awaitUninterruptibly waits until the attempt succeeds or fails. getSession throws on a
     * failed attempt, and the catch turns that into false.
     */
    public boolean connect() {
        boolean connected = false;
        try {
            future = connector.connect(address);
            future.awaitUninterruptibly();
            session = future.getSession();
            if (session != null) {
                connected = true;
            }
        } catch (Exception e) {
        }
        return connected;
    }

    public void close() {
        // a connect still pending is cancelled first: disposing the connector alone never ends it
        if (future != null) {
            future.cancel();
        }
        // Once the connector is null this manager cannot reconnect, so a new manager is needed.
        connector.dispose();
        connector = null;
        session = null;
        address = null;
        contextRef = null;
    }


    /**
     * Called from the constructor. With no codec in the chain, the handler receives IoBuffer
     * objects, which messageReceived relies on when it casts.
     */
    public final void createConnector() {
        address = new InetSocketAddress(config.getHost(), config.getPort());
        connector = new NioSocketConnector();
        connector.getSessionConfig().setReadBufferSize(config.getReadBufferSize());
        connector.getFilterChain().addLast("logging", new LoggingFilter());
        connector.setHandler(new DefaultHandler(contextRef.get()));
    }

    public static class DefaultHandler extends IoHandlerAdapter {
        public Context context;
        public DefaultHandler(Context context) {
            this.context = context;
        }

        /**
         * One buffer per handler, and each connector has one handler. Bytes are kept across calls
         * until a complete frame arrives.
         */
        public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        @Override
        public void messageReceived(IoSession session, Object message) throws Exception {
            super.messageReceived(session, message);
            // 处理接受的消息: the chunks are gathered as bytes and read as UTF-8 once the whole
            // "RobotMakeStart" (14 chars) ... "RobotMakeEnd" (12 chars) line is in
            IoBuffer buf = (IoBuffer) message;
            byte[] requestByte = new byte[buf.limit()];
            buf.get(requestByte);
            buffer.write(requestByte);

            // The whole buffer is decoded on every call, so a UTF-8 character split across two
            // chunks decodes correctly once both parts have arrived.
            String messageString = new String(buffer.toByteArray(), "UTF-8").trim();
            if (messageString.startsWith("RobotMakeStart") && messageString.endsWith("RobotMakeEnd")) {
                // The buffer is cleared only on a complete frame, so a partial frame keeps
                // collecting bytes.
                buffer.reset();
                // For "RobotMakeStartabcRobotMakeEnd" (length 29), substring(14, 17) gives "abc".
                String code = messageString.substring(14, messageString.length() - 12);
                // The context can be null if the weak reference was already cleared when the
                // handler was built, and then no broadcast is sent.
                if (context != null) {
                    Intent intent = new Intent("BROADCAST_ACTION");
                    intent.putExtra("MESSAGE", code);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                if(getListener()!=null){
                    getListener().onMessage(code);
                }
            }
        }
        @Override

        public void sessionOpened( IoSession session ) throws Exception
        {
            super.sessionOpened(session);
            LogUtils.info("sessionOpened"+session.toString());
        }
    }
    /**
     * Receives the extracted code, without the markers, on the connector's thread.
     */
    public interface ReciverListener{
        public void onMessage(String message);
    }

    public static ReciverListener getListener() {
        return listener;
    }

    public void setListener(ReciverListener listener) {
        ConnectionManager.listener = listener;
    }
}
