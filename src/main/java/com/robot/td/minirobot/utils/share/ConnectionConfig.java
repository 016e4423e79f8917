/*
 * Holds the settings for one client connection: context, host, port, timeout and read buffer size.
 * Builder starts from defaults, lets the caller change host and port, and build copies all five
 * values into a new config through the static setters. ConnectionManager reads host, port, read
 * buffer size and context from the result.
 */
package com.robot.td.minirobot.utils.share;

import android.content.Context;

public class ConnectionConfig {

    public Context context;
    public String host;
    public int port;
    public long timeout;
    public int readBufferSize;

    public int getPort() {
        return port;
    }

    public Context getContext() {
        return context;
    }

    public int getReadBufferSize() {
        return readBufferSize;
    }

    public String getHost() {
        return host;
    }

    /**
     * The static setters write into the given config and return the value written, and
     * Builder.applyTo calls them in turn.
     */
    public static Context setContext(ConnectionConfig config, Context context) {
        config.context = context;
        return context;
    }

    public static String setHost(ConnectionConfig config, String host) {
        config.host = host;
        return host;
    }

    public static int setPort(ConnectionConfig config, int port) {
        config.port = port;
        return port;
    }

    public static long setTimeout(ConnectionConfig config, long timeout) {
        config.timeout = timeout;
        return timeout;
    }

    public static int setReadBufferSize(ConnectionConfig config, int readBufferSize) {
        config.readBufferSize = readBufferSize;
        return readBufferSize;
    }

    public static class Builder {

        public Context context;
        public String host;
        /**
         * Builder defaults. CHCodeShareClientUtil replaces the port with 8066 and keeps the
         * timeout and buffer size.
         */
        public int    port = 666;
        public long   timeout = 10000L;
        public int readBufferSize  = 10240;
        public Builder(Context context) {
            this.context = context;
        }
        public Builder setHost(String host){
            this.host = host;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * Copies every builder field, including a host left null. InetSocketAddress then rejects a
         * null host or an out-of-range port when ConnectionManager's constructor runs.
         */
        public final void applyTo(ConnectionConfig config) {
            setContext(config, this.context);
            ConnectionConfig.setHost(config, this.host);
            ConnectionConfig.setPort(config, this.port);
            setTimeout(config, this.timeout);
            setReadBufferSize(config, this.readBufferSize);
        }

        /**
         * Each call makes a new config, so one builder can produce several independent configs.
         */
        public ConnectionConfig build() {
            ConnectionConfig config = new ConnectionConfig();
            applyTo(config);
            return config;
        }

    }

}
