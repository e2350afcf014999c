package com.nhncorp.nstatlog;

import android.content.Context;

import com.nhncorp.nstatlog.ace.AceClient;
import com.nhncorp.nstatlog.ace.ParamRepository;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * AceClient팩토리 클래스이다.<br/> 애플리케이션 단위 또는 Activity단위로 AceClient를 팩토리에서 생성한다.<br/>
 * 즉 애플리케이션 단위 또는 Activity 단위의 AceClient를 구성하기 위한 패턴을 지원한다.<br/>
 * 
 */
public class StatLogClientFactory {

    private static final int DEFAULT_CORE_POOL_SIZE = 2;

    private static final int DEFAULT_WORK_QUEUE_SIZE = 4;

    private Context context;

    private ClientInfo clientInfo;

    private ExecutorService executor;

    /**
     * ClientFactory생성자
     * 
     * @param context
     *            application context
     * @param appName
     *            Ntrace에 등록한 application name
     */
    public StatLogClientFactory(Context context, String appName) {
        this.context = context;
        this.clientInfo = new ClientInfo(appName, context);
        this.executor = createExecutionPool();
    }

    protected ThreadPoolExecutor createExecutionPool() {
        RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(DEFAULT_WORK_QUEUE_SIZE);
        return new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE, DEFAULT_CORE_POOL_SIZE, 0, TimeUnit.SECONDS, workQueue,
                handler);
    }

    /**
     * AceClient를 생성하여 반환한다.
     * 
     * @param hostUrl
     *            통계로그를 수집하는 서버의 주소(real, alpha, beta)
     * @return AceClient 인스턴스
     */
    public AceClient createAceClient(String hostUrl, ParamRepository paramReposiory) {
        return new AceClient(context, hostUrl, clientInfo, executor);
    }

    public AceClient createAceClient(String hostUrl) {
        return new AceClient(context, hostUrl, clientInfo, executor);
    }

    /**
     * AceClient의 스레드 풀(Executor service)를 셧다운한다.<br/>
     * Activity에서 모든 AceClient를 생성한 후 실행한 직후에 안전하게 셧다운할 수 있다. <br/>
     */
    public void shutdownThreadPool() {
        executor.shutdown();
    }

    /**
     * AceClient의 스레드 풀(Executor service)을 반환한다.<br/>
     * 
     * @return Executor service
     */
    public ExecutorService getExecutor() {
        return executor;
    }
}
