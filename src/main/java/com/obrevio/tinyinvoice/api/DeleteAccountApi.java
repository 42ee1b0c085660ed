/*
 * Describes the account-deletion request. getApi gives the path, and getHost gives a host of its
 * own that takes the place of the app's default server. Bean holds the values to send and is
 * settable but never read in code, while Bean1 holds the reply, whose code is readable.
 */
package com.obrevio.tinyinvoice.api;

import androidx.annotation.NonNull;

import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestHost;

import org.jetbrains.annotations.NotNull;

public final class DeleteAccountApi implements IRequestApi, IRequestHost {
    @NonNull
    @NotNull
    @Override
    public String getApi() {
        return "delete-user";
    }

    @NonNull
    @NotNull
    @Override
    public String getHost() {
        return "https://account-api.example/";
    }

    public static final class Bean1{

        private String message;
        /**
         * Bean1 has no setters, so message and code can only be filled reflectively, as when a
         * reply is parsed. Until then code is 0.
         */
        private int code;

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return "Bean1{" +
                    "message='" + message + '\'' +
                    ", code=" + code +
                    '}';
        }
    }

    public final static class Bean{
        private String sessionToken;
        private String password;
        private boolean dryRun;

        public void setDryRun(boolean dryRun) {
            this.dryRun = dryRun;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setSessionToken(String sessionToken) {
            this.sessionToken = sessionToken;
        }

        @Override
        public String toString() {
            return "Bean{" +
                    "sessionToken='" + sessionToken + '\'' +
                    ", password='" + password + '\'' +
                    ", dryRun=" + dryRun +
                    '}';
        }
    }
}
