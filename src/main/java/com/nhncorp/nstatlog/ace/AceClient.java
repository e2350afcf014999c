package com.nhncorp.nstatlog.ace;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nhncorp.nstatlog.ClientInfo;
import com.nhncorp.nstatlog.CookieRepository;
import com.nhncorp.nstatlog.WebkitCookieRepository;
import com.nhncorp.nstatlog.httpclient.AndroidConnectorFactory;
import com.nhncorp.nstatlog.httpclient.ConnectionOptions;
import com.nhncorp.nstatlog.httpclient.HttpConnector;
import com.nhncorp.nstatlog.httpclient.HttpGetRequest;
import com.nhncorp.nstatlog.util.CookieUtils;
import com.nhncorp.nstatlog.util.EncodeUtils;
import com.nhncorp.nstatlog.util.ParamBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * ACE API를 통해 통계로그를 수집하는 클라이언트.
 *
 */
public class AceClient {

    public static final String ACE_HOST_REAL = "ace.service.example";

    public static final String ACE_HOST_TEST = "alpha-ace.service.example";

    private static final String HOST_HEADER = "ace.service.example";

    private static final int DEFAULT_CONNECT_TIMEOUT_MILLISEC = 10 * 1000;

    private static final int DEFAULT_READ_TIMEOUT_MILLISEC = 10 * 1000;

    private static final String TAG = "aceClient";

    private static final String NID_COOKIE_KEY = "NID_SES";
    
	private static final String locale = Locale.getDefault()
			.toString();

    private final String aceHost;

    private final String userAgent;

    private final String deviceId;

    private String appName;

    private String resolution;

    private String networkProviderName;

	private long previousEventTime = -1;

	private SharedPrefParamRepository paramRepository;

	private ConnectivityManager connManager;

	private CookieRepository cookieRepository;

	private final HttpConnector httpConnector;

    private ExecutorService executorPool;

    public AceClient(Context context, String aceHost, ClientInfo clientInfo, ExecutorService executorPool) {
        this.aceHost = aceHost;
        this.userAgent = buildUserAgent(clientInfo);
        this.deviceId = clientInfo.getDeviceId();
        this.appName = clientInfo.getAppName();
        this.resolution = clientInfo.getResolution();
        this.networkProviderName = clientInfo.getNetworkOperatorName();
        ConnectionOptions connectionOptions = new ConnectionOptions().withConnectTimeout(DEFAULT_CONNECT_TIMEOUT_MILLISEC).withReadTimeout(DEFAULT_READ_TIMEOUT_MILLISEC);
        this.httpConnector = AndroidConnectorFactory.create(connectionOptions);
        this.executorPool = executorPool;
        setComponentsFromContext(context);
    }

    protected void setComponentsFromContext(Context context) {
        cookieRepository = new WebkitCookieRepository(aceHost, context);
        connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        paramRepository = new SharedPrefParamRepository(context);
        previousEventTime = paramRepository.loadTime();
    }

    /**
     * 서버 내부 API
     * 
     * @param params
     *            request parameters
     */
    public void request(AceFields params) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Start : " + params.getLogType() + " Log from " + params.getScreenName());
        }
        String aceUrl = buildUrl(params);
        
        // set headers
        Map<String, Object> headers = buildHeaders();
        
        // build Request
        HttpGetRequest request = new HttpGetRequest(aceUrl, headers, httpConnector, TAG);
        executorPool.execute(request);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Executed : " + params.getLogType() + " Log from " + params.getScreenName());
        }
    }
    
    private String buildUrl(AceFields params) {
    	final StringBuilder url = new StringBuilder("http://" + aceHost + "/m?");

		// mandatory fields.
		url.append("sn=" + urlEncode(params.getScreenName()));
		url.append("&t=" + params.getLogType().getValue());
		url.append("&app=" + urlEncode(appName));
		appendIfNotNull(url, "ni", urlEncode(deviceId));

		long t = System.currentTimeMillis();
		long bt = -1;
		synchronized (this) {
			bt = previousEventTime;
			previousEventTime = t;
		}
		url.append("&bt=" + bt);
		url.append("&nt=" + t);
		url.append("&sr=" + urlEncode(resolution));
		url.append("&ln=" + urlEncode(locale));

		appendIfNotNull(url, "e_cat", urlEncode(params.getEventCategory()));
		appendIfNotNull(url, "e_act", urlEncode(params.getEventAction()));
		appendIfNotNull(url, "e_val", urlEncode(params.getEventValue()));

		appendIfNotNull(url, "cp_name", urlEncode(params.getCampaignName()));
		appendIfNotNull(url, "cp_src", urlEncode(params.getCampaignSource()));
		appendIfNotNull(url, "cp_media", urlEncode(params.getCampaignMedia()));

		appendIfNotNull(url, "order", urlEncode(params.getOrder()));

		final boolean wifiConnected = isWifiConnected();
		url.append("&wi=" + (wifiConnected ? 1 : 0));
		if (!wifiConnected) {
			appendIfNotNull(url, "np", urlEncode(networkProviderName));
		}

		return url.toString();
	}

	private String urlEncode(String originalStr) {
		return originalStr != null ? EncodeUtils.encodeUtf8(originalStr) : originalStr;
	}

	private void appendIfNotNull(final StringBuilder req, final String key, final String value) {
		if (value != null) {
			req.append("&" + key + "=" + value);
		}
	}
    
    private Map<String, Object> buildHeaders() {
    	Map<String, Object> headers = ParamBuilder.newParams(
    			ParamBuilder.pair("User-Agent", userAgent));
    	headers.put("Accept", "*/*");
    	headers.put("Host", HOST_HEADER);
        String nidCookie = CookieUtils.findCookieVaule(cookieRepository.getCookie(), NID_COOKIE_KEY);
        if (nidCookie != null) {
        	headers.put("Cookie", NID_COOKIE_KEY + "=" + nidCookie);
        }
		return headers;
	}

	/**
     * user-agent 값을 생성한다.
     * 형식 aceApps (OS-version;Device-Model;app-name;app-version)
     * @param clientInfo
     * @return user-agent 값
     */
    protected String buildUserAgent(ClientInfo clientInfo) {
        final String appName = clientInfo.getAppName();
        final String appVersion = clientInfo.getAppVersion();
        final String osVersion = clientInfo.getOsVersion();
        final String deviceModel = clientInfo.getDeviceModel();
        return String.format("aceApps (%s; %s; %s; %s)", osVersion, deviceModel, appName, appVersion);
    }

    /**
     * 쿠키 repository 설정 
     * @param cookieProvider
     */
    public void setCookieRepository(CookieRepository cookieProvider) {
        this.cookieRepository = cookieProvider;
    }

    /**
     * 와이파이 연결 여부 
     * @return 와이파이 연결 여부
     */
    public boolean isWifiConnected() {
        boolean result = false;
        NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wimaxNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        if (wifiNetInfo != null || wimaxNetInfo != null) {
            if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                result = true;
            } else if (wimaxNetInfo != null && wimaxNetInfo.isConnected()) {
                result = true;
            }
        }
        return result;
    }


    /**
     * SITE(pageView/shell)
     * 사용자 방문을 추적한다.
     * @param screenName 스크린 이름
     */
    public void site(String screenName) {
        AceFields params = new AceFields(LogType.SITE, screenName);
        request(params);
    }
    
    /**
     * EVENT
     * 일반적으로 등록된 클릭을 추적한다.
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     */
    public void event(String screenName, String eventCategory, String eventAction) {
        event(screenName, eventCategory, eventAction, null);
    }
    
    /**
     * EVENT
     * 일반적으로 등록된 클릭을 추적한다.
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     * @param eventValue 이벤트 밸류
     */
    public void event(String screenName, String eventCategory, String eventAction, String eventValue) {
        AceFields params = new AceFields(LogType.EVENT, screenName)
        .withEventCategory(eventCategory)
        .withEventAction(eventAction)
        .withEventValue(eventValue);
        request(params);
    }
    
    /**
     * TIMING
     * 사용자가 응답 성능을 추적함을 측정한다.(예: 방문한 페이지의 걸린 시간)
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     * @param eventValue 이벤트 밸류(필수)
     */
    public void timing(String screenName, String eventCategory, String eventAction, long eventValue) {
        AceFields params = new AceFields(LogType.TIMING, screenName)
        .withEventCategory(eventCategory)
        .withEventAction(eventAction)
        .withEventValue(String.valueOf(eventValue));
        request(params);
    }
    
    /**
     * CAMPAIGN
     * 캠페인 통계를 추적한다.
     * @param screenName 스크린 이름
     * @param campaignName 캠페인 이름(필수)
     * @param campaignSource 캠페인 URL(필수)
     * @param campaignMedia 캠페인 매체(필수)
     */
    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia) {
        campaign(screenName, campaignName, campaignSource, campaignMedia, null);
    }

    /**
     * CAMPAIGN
     * 캠페인 통계를 추적한다.
     * @param screenName 스크린 이름
     * @param campaignName 캠페인 이름(필수)
     * @param campaignSource 캠페인 URL(필수)
     * @param campaignMedia 캠페인 매체(필수)
     * @param eventValue 이벤트 밸류
     */
    public void campaign(String screenName, String campaignName, String campaignSource, String campaignMedia, String eventValue) {
        AceFields params = new AceFields(LogType.CAMPAIGN, screenName)
        .withCampaignName(campaignName)
        .withCampaignSource(campaignSource)
        .withCampaignMedia(campaignMedia)
        .withEventValue(eventValue);
        request(params);
    }
    
    /**
     * E-COMMERCE
     * 일반적으로 전자상거래 정보를 보내기 위해 사용한다. 트랜젝션 및 클릭을 추적한다.<br/>
     * @param screenName 스크린 이름
     * @param order info String (JSON format String)
     */
    public void ecommerce(String screenName, String order) {
        AceFields params = new AceFields(LogType.ECOMMERCE, screenName)
        .withOrder(order);
        request(params);
    }
    
    /**
     * E-COMMERCE
     * 일반적으로 전자상거래 정보를 보내기 위해 사용한다. 트랜젝션 및 클릭을 추적한다.<br/>
     * JSONArray 형식이어야 한다. 파라미터당 하나의 상품을 전달한다.
     * <p>
     * Example.<br/>
     * <pre>
     * ecommerce(screenName, "order01", "1", "핑크곰", 3, 300);
     * ecommerce(screenName, "order01", "2", "옐로우곰", 1, 1800);
     * </pre>
     * @param screenName 스크린 이름
     * @param orderId 주문 ID
     * @param productId 상품 ID
     * @param productName 상품 이름
     * @param count 수량
     * @param price 가격
     */
    public void ecommerce(String screenName,
                          String orderId, 
                          String productId, 
                          String productName, 
                          int count, 
                          long price) {
        OrderField orderField = new OrderField()
        .withOrderId(orderId)
        .withProductId(productId)
        .withProductName(productName)
        .withCount(count)
        .withPrice(price);
        ecommerce(screenName, orderField);
    }
    
    /**
     * E-COMMERCE
     * 일반적으로 전자상거래 정보를 보내기 위해 사용한다.
     * @param screenName 스크린 이름
     * @param orderFields 
     */
    public void ecommerce(String screenName, OrderField... orderFields) {
        if (orderFields != null) {
            String orders = buildEcommerceOrdersContent(orderFields);
            ecommerce(screenName, orders);
        }
    }

    private String buildEcommerceOrdersContent(OrderField[] orderFields) {
        StringBuilder orders = new StringBuilder();
        orders.append('[');
        boolean hasPrevious = false;
        for (OrderField orderField : orderFields) {
            if (hasPrevious) {
                orders.append(',');
            }
            hasPrevious = true;
            String order = buildEcommerceOrderContent(orderField);
            orders.append(order);
        }
        orders.append(']');
        String jsonContent = orders.toString();
        return jsonContent;
    }

    private String buildEcommerceOrderContent(OrderField orderField) {
        String orderContent = "{\"oid\":\""+ jsonEscape(orderField.getOrderId()) + "\",\"pid\":\"" + jsonEscape(orderField.getProductId()) + "\",\"name\":\"" + jsonEscape(orderField.getProductName()) + "\",\"cnt\":\"" + orderField.getCount() + "\",\"price\":\"" + orderField.getPrice() + "\"}";
        return orderContent;
    }

    private String jsonEscape(String value) {
        return value != null ? value.replace("\\", "\\\\").replace("\"", "\\\"") : value;
    }
    /**
     * EXCEPTION
     * 일반적으로 에러 발생을 추적한다.
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     */
    public void exception(String screenName, String eventCategory, String eventAction) {
        exception(screenName, eventCategory, eventAction, null);
    }
    
    /**
     * EXCEPTION
     * 일반적으로 에러 발생을 추적한다.
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     * @param eventValue 이벤트 밸류
     */
    public void exception(String screenName, String eventCategory, String eventAction, String eventValue) {
        AceFields params = new AceFields(LogType.EXCEPTION, screenName)
        .withEventCategory(eventCategory)
        .withEventAction(eventAction)
        .withEventValue(eventValue);
        request(params);
    }
    
    /**
     * NCLICK
     * URL 클릭정보를 추적한다. b_sid 혹은 PV ID를 통해 back-end시스템에서
     * <i>redirect</i> 로그가 만들어지면, 여기와 매칭하여 클릭 통계를 만든다.
     * @param screenName 스크린 이름
     * @param eventCategory 이벤트 범주(필수)
     * @param eventAction 이벤트 동작(필수)
     * @param eventValue 이벤트 밸류(필수)(일반적으로 PV ID 또는 b_sid)
     */
    public void nClick(String screenName, String eventCategory, String eventAction, String eventValue) {
        AceFields params = new AceFields(LogType.NCLICK, screenName)
        .withEventCategory(eventCategory)
        .withEventAction(eventAction)
        .withEventValue(eventValue);
        request(params);
    }
    
    /**
     * AceClient를 통해 발생한 마지막 이벤트 시점을 저장한다.
     */
    public void saveLastEventTime() {
        if (paramRepository != null) {
            paramRepository.saveTime(previousEventTime);
            Log.d(TAG, "saveLastEventTime : " + previousEventTime);
        }
    }

}
