package com.zoho.livechat.android.modules.common.result;

import androidx.annotation.Nullable;

/**
 * The outcome of a use case or repository call: its data on success, its error on failure.
 * Written in Java so that Kotlin callers may read it both as isSuccess()/getError() and as isSuccess/error.
 */
public final class SalesIQResult<T> {
    @Nullable
    private final T data;
    @Nullable
    private final Error error;

    private SalesIQResult(@Nullable T data, @Nullable Error error) {
        this.data = data;
        this.error = error;
    }

    public static <T> SalesIQResult<T> success(@Nullable T data) {
        return new SalesIQResult<>(data, null);
    }

    public static <T> SalesIQResult<T> failure(Error error) {
        return new SalesIQResult<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public Error getError() {
        return error;
    }

    public static final class Error {
        @Nullable
        private final Integer code;
        @Nullable
        private final String message;
        @Nullable
        private final Throwable cause;

        public Error(@Nullable Integer code, @Nullable String message, @Nullable Throwable cause) {
            this.code = code;
            this.message = message;
            this.cause = cause;
        }

        @Nullable
        public Integer getCode() {
            return code;
        }

        @Nullable
        public String getMessage() {
            return message;
        }

        @Nullable
        public Throwable getCause() {
            return cause;
        }
    }
}
