/*
 * Common contract for executors that run a request synchronously or asynchronously.
 */
package com.jalnovia.sec.common.http.exe;

public interface HttpExecutor {

    /**
     * 同步执行并返回执行结果
     */
    String exe();

    /**
     * 异步执行
     */
    void exeAsync();
    void exeAsync(HttpExeAsyncCallBack cb);
}
