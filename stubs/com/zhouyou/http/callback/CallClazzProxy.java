// Stand-in for the com.zhouyou.http HTTP client (not served by any registry): a data type with the reply's result class.
package com.zhouyou.http.callback;

import com.zhouyou.http.model.ApiResult;

import java.lang.reflect.Type;

/** Subclassed anonymously: the first type argument's class (e.g. HttpResult) is what the reply is parsed as. */
public abstract class CallClazzProxy<T extends ApiResult<R>, R> {
    private final Type type;

    public CallClazzProxy(Type type) {
        this.type = type;
    }

    /** The type of the reply's data. */
    public Type getType() {
        return type;
    }
}
