/*
 * Keeps the recommended-game list for the device's country and fetches, caches and parses it as
 * XML. getServerVersion reads the current version number from a per-country file on the server
 * into serverVersion; xmlServerParsing needs that value to build the versioned list URL, saves the
 * downloaded XML under the files dir in Recommend/<country>.xml, and swaps in a new gameList.
 * xmlLocalParsing reads the same cached file back into gameList. LoadImage downloads each icon
 * once into the same Recommend folder and reuses the file afterwards. init() must run first,
 * because it creates the list, the image worker and the country table that every other method
 * uses.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.util.image.ImageWorker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RecommendApp {
    // 추천게임 목록 리스트
    ArrayList<GameData> gameList;
    // 추천게임 서버 버전
    String serverVersion;
    // 추천게임 파일 버전
    String fileVersion;
    // 추천게임 리스트 표시시  사용할 ImageLoader
    LoadImage mLoadImage;

    /**
     * True while xmlLocalParsing or xmlServerParsing is running, and set back to false on every
     * return path of both; isParsing exposes it.
     */
    boolean bParsing;

    /**
     * Base URL for the per-country version file, the versioned list file and the icon PNGs; all
     * three are fetched from this host.
     */
    private final String REAL_HOST = "http://appdown.example/app/MobileCleaner/recommend/";
    private final String DEV_HOST = "http://appdown.example/app/MobileCleaner/recommend_dev/";
    private final String QA_HOST = "http://appdown.example/app/MobileCleaner/recommend/";

    /**
     * Country codes that have their own list file; getLanguageCountry maps any other code to "us".
     * It is empty until init() fills it.
     */
    private final ArrayList<String> langList = new ArrayList<String>();

    /**
     * The single instance is created when the holder class is first loaded, which happens on the
     * first call here, so no instance exists before it is needed.
     */
    public static RecommendApp getInstatnce() {
        return SingletonHolder.single;
    }

    private static class SingletonHolder {
        static final RecommendApp single = new RecommendApp();
    }

    private RecommendApp() {

    }

    /**
     * Resets both versions to "-1", which xmlServerParsing treats as "no server version known
     * yet", and adds the five country codes to langList.
     */
    public void init() {
        gameList = new ArrayList<GameData>();

        serverVersion = "-1";
        fileVersion = "-1";

        mLoadImage = new LoadImage(NCleaner.context, 100, 100);

        bParsing = true;

        langList.add("kr");
        langList.add("us");
        langList.add("jp");
        langList.add("cn");
        langList.add("tw");
    }

    public ArrayList<GameData> getGameList() {
        return gameList;
    }

    /**
     * Image worker for recommendation icons; it finds each icon by file name first in the app's
     * files dir and only then on the server.
     */
    class LoadImage extends ImageWorker {

        protected LoadImage(Context context, int imageWidth, int imageHeight) {
            super(context);
            mContext = context;

            mImageWidth = imageWidth;
            mImageHeight = imageHeight;
        }

        protected Context mContext;

        protected int mImageWidth;
        protected int mImageHeight;

        @Override
        protected Bitmap processBitmap(String type, String data) {
            // Creates the Recommend folder if it is missing, so the downloaded PNG can be written
            // into it below.
            File dir = new File(NCleaner.context.getFilesDir().getPath()+ "/Recommend/");
            if (!dir.exists()){
                dir.mkdirs();
            }
            File imageFile = new File(NCleaner.context.getFilesDir().getPath()+ "/Recommend/"+data+".png");
            // decodeFile returns null when the file is absent or unreadable, and that null is what
            // triggers a download.
            Bitmap image = BitmapFactory.decodeFile(imageFile.getPath());
            if (image == null) {
                // The data string is the icon's base name: both the URL and the cache file are
                // <data>.png.
                String imageURL = REAL_HOST + data + ".png";
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(imageURL);
                } catch (MalformedURLException e) {
                }
                if (myFileUrl == null) {
                    return null;
                }
                InputStream is = null;
                try {
                    is = (InputStream) myFileUrl.getContent();
                } catch (IOException e) {
                }
                if (is == null) {
                    return null;
                }
                // Each failure step (bad URL, no stream, undecodable image) returns null, and
                // nothing is written to the cache in those cases.
                BitmapDrawable d = (BitmapDrawable) BitmapDrawable.createFromStream(is, "src");
                try {
                    is.close();
                } catch (IOException e) {
                }
                if (d == null) {
                    return null;
                }
                image = d.getBitmap();
                OutputStream out = null;
                try {
                    // Saves the downloaded bitmap as PNG so the next call decodes it locally.
                    // Write errors are ignored, and the bitmap is still returned.
                    imageFile.createNewFile();
                    out = new FileOutputStream(imageFile);
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }

            // For the "GRID" type the icon is redrawn onto a new ARGB_8888 bitmap with paint alpha
            // 100 of 255, so it appears at about 39% opacity. Every other type gets the opaque
            // image.
            if (type.equals("GRID")) {
                Bitmap newBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newBitmap);
                Paint paint = new Paint();
                paint.setAlpha(100);
                canvas.drawBitmap(image, 0, 0, paint);
                image = newBitmap;

            }

            return image;
        }
    }

    /**
     * Picks the country code used in every file name. The SIM country is tried first and the
     * locale country second; the result is lowercased and replaced by "us" if it is not in
     * langList. For example, "KR" becomes "kr" and is kept, while "de" becomes "us".
     */
    private String getLanguageCountry() {
        TelephonyManager tm = (TelephonyManager) NCleaner.context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        if (country.equals("")) {
            // SIM카드가 없는 경우 기기 설정국가를 기본값으로 설정한다
            country = NCleaner.locale.getCountry();
        }
        // Lowercasing happens before the lookup because langList holds lowercase codes only.
        country = country.toLowerCase();
        if (!langList.contains(country)) {
            country = "us";
        }

        return country;
    }

    /**
     * Parses the cached Recommend/<country>.xml written by xmlServerParsing. Entries are appended
     * to the current gameList, and a "version" element sets fileVersion. Returns false if the file
     * is missing, the XML is malformed, an iconnum is not an integer, or reading fails.
     */
    public boolean xmlLocalParsing() {
        bParsing = true;
        String langOption = getLanguageCountry();
        // The path uses the same country code as xmlServerParsing, so both methods read and write
        // the same file.
        File file = new File(NCleaner.context.getFilesDir(), "/Recommend/"+langOption+".xml");

        boolean errFlag = false;
        if (!file.exists()) {
            bParsing = false;
            return false;
        }
        FileInputStream myInput = null;
        try {
            myInput = new FileInputStream(file);
        } catch (Exception e) {
            bParsing = false;
            return false;
        }
        if (myInput == null) {
            bParsing = false;
            return false;
        }

        XmlPullParserFactory factory = null;
        try {
            factory = XmlPullParserFactory.newInstance();
        } catch (XmlPullParserException e) {
            bParsing = false;
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e1) {
                }
            }
            return false;
        }
        String startTag = "";
        XmlPullParser xPP = null;
        int parserEvent = 0;
        GameData tempData = null;
        try {
            xPP = factory.newPullParser();
            xPP.setInput(myInput, "UTF-8");
            parserEvent = xPP.getEventType();
            // The label lets the IOException handler leave the while loop from inside the nested
            // try.
            loop: while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    startTag = xPP.getName();
                    // Each <Game> starts a fresh GameData, and its child elements fill it as their
                    // text arrives.
                    if (startTag.compareTo("Game") == 0) {
                        tempData = new GameData();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = xPP.getName();
                    if (tempData != null && endTag.compareTo("Game") == 0) {
                        gameList.add(tempData);
                    }
                    // startTag is cleared on every closing tag, so whitespace text between
                    // elements is not mistaken for the value of the element that just closed.
                    startTag = "";
                    break;
                case XmlPullParser.TEXT:
                    if (tempData != null && startTag.compareTo("pkgname") == 0) {
                        String name = xPP.getText();
                        tempData.setPkgNm(name);
                    } else if (tempData != null && startTag.compareTo("appname") == 0) {
                        String value = xPP.getText();
                        tempData.setAppNm(value);
                    } else if (tempData != null && startTag.compareTo("iconnum") == 0) {
                        String icon = xPP.getText();
                        // A non-numeric iconnum throws NumberFormatException, which is caught
                        // below and makes the whole parse return false.
                        tempData.setIconNum(Integer.parseInt(icon));

                    } else if (startTag.compareTo("version") == 0) {
                        // A version element is read even outside any Game element, so a top-level
                        // version tag sets fileVersion.
                        fileVersion = xPP.getText();
                    }
                    break;
                default:
                    break;
                }
                try {
                    parserEvent = xPP.next();
                } catch (IOException e) {
                    // A read error stops the loop; the entries already appended stay in gameList,
                    // but the method returns false.
                    errFlag = true;
                    break loop;
                }

            }
            try {
                myInput.close();
            } catch (IOException e) {
                errFlag = true;
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            bParsing = false;
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e1) {
                }
            }
            return false;
        }
        if (errFlag) {
            bParsing = false;
            return false;
        }
        bParsing = false;
        return true;
    }

    /**
     * Downloads <country>_<serverVersion>.xml, caches it, then parses it into a new list. gameList
     * is replaced only after the whole parse succeeds, so after any failure the previous list is
     * still in place.
     */
    public boolean xmlServerParsing() {
        bParsing = true;
        // getServerVersion must have run first and stored a version. While serverVersion is still
        // "-1", no request is made.
        if (serverVersion.equals("-1")) {
            bParsing = false;
            return false;
        }

        String langOption = getLanguageCountry();
        // For example, country "kr" with serverVersion "3" requests REAL_HOST + "kr_3.xml".
        String recommendURL = REAL_HOST + langOption + "_" + serverVersion + ".xml";

        String recvXML = "";
        try {
            URL url = new URL(recommendURL);
            HttpURLConnection connection = null;
            connection = (HttpURLConnection) url.openConnection();
            InputStream input = connection.getInputStream();
            if (input == null) {
                bParsing = false;
                return false;
            }
            ArrayList<GameData> newList = new ArrayList<GameData>();

            XmlPullParserFactory xmlPullParserFactory = null;

            XmlPullParser xPP = null;

            File file = new File(NCleaner.context.getFilesDir().getPath() + "/Recommend/");
            if (!file.exists()){
                file.mkdirs();
            }
            File xmlFile = new File(NCleaner.context.getFilesDir().getPath() + "/Recommend/" + langOption + ".xml");

            // The body is read as a sequence of lines joined with no separator, so any line breaks
            // inside text values are dropped from both the cache and the parse.
            BufferedReader br = new BufferedReader(new InputStreamReader(input));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    recvXML += line;
                }
            } catch (IOException e) {
                bParsing = false;
                return false;
            }

            // The cache file is overwritten before parsing, so a body that later fails to parse
            // still replaces the previous local copy.
            FileOutputStream fos = new FileOutputStream(xmlFile);
            Writer writer = new OutputStreamWriter(fos, "UTF-8");
            writer.write(recvXML);
            input.close();
            br.close();
            connection.disconnect();
            writer.close();

            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xPP = xmlPullParserFactory.newPullParser();
            // The parser reads from the in-memory string, because the network stream was already
            // used up and closed.
            xPP.setInput(new StringReader(recvXML));
            String startTag = "";
            GameData tempData = null;
            int parserEvent = xPP.getEventType();
            while (parserEvent != XmlPullParser.END_DOCUMENT) {
                switch (parserEvent) {
                case XmlPullParser.START_DOCUMENT:

                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    startTag = xPP.getName();
                    if (startTag.compareTo("Game") == 0) {
                        tempData = new GameData();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    String endTag = xPP.getName();
                    if (tempData != null && endTag.compareTo("Game") == 0) {
                        newList.add(tempData);
                    }
                    startTag = "";
                    break;
                case XmlPullParser.TEXT:
                    if (tempData != null && startTag.compareTo("pkgname") == 0) {
                        String name = xPP.getText();
                        tempData.setPkgNm(name);
                    } else if (tempData != null && startTag.compareTo("appname") == 0) {
                        String value = xPP.getText();
                        tempData.setAppNm(value);
                    } else if (tempData != null && startTag.compareTo("iconnum") == 0) {
                        String icon = xPP.getText();
                        tempData.setIconNum(Integer.parseInt(icon));
                    } else if (startTag.compareTo("version") == 0) {
                        fileVersion = xPP.getText();
                    }
                    break;
                default:
                    break;
                }
                xPP.next();
                parserEvent = xPP.getEventType();
            }
            // Assigning the completed list in one step means readers of gameList see either the
            // old list or the whole new one.
            gameList = newList;
        } catch (Exception e) {
            bParsing = false;
            return false;
        }
        bParsing = false;
        return true;
    }

    public boolean isParsing() {
        return bParsing;
    }

    /**
     * Returns -1 until a parsed list has supplied a version element. A non-numeric version text
     * throws NumberFormatException to the caller.
     */
    public int getLocalVersion() {
        return Integer.parseInt(fileVersion);
    }

    /**
     * Fetches REAL_HOST + <country>.xml and returns its version text as an int, storing the text
     * in serverVersion for xmlServerParsing. Any network, parse or number error returns -1.
     */
    public int getServerVersion() {
        String langOption = getLanguageCountry();
        String recommendVersion = REAL_HOST +langOption + ".xml";

        try {
            URL url = new URL(recommendVersion);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            InputStream input = conn.getInputStream();
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser pullParser = factory.newPullParser();
            pullParser.setInput(input, "UTF-8");
            String tag = "";
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.END_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    tag = pullParser.getName();
                    break;
                case XmlPullParser.TEXT:
                    if (tag.compareTo("version") == 0) {
                        serverVersion = pullParser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    tag = "";
                    break;
                default:
                    break;
                }
                pullParser.next();
                eventType = pullParser.getEventType();
            }
            input.close();
            conn.disconnect();
            // If the file had no version element, serverVersion keeps its previous value, and that
            // value is what gets parsed here.
            return Integer.parseInt(serverVersion);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Removes the first entry whose package name matches and reports whether one was found.
     */
    boolean removeUserGame(String pkgName) {
        boolean bFind = false;
        for (GameData tempData : gameList) {
            if (tempData.getPkgNm().equals(pkgName)) {
                // The loop breaks right after the removal, so the for-each iterator never advances
                // over the modified list.
                gameList.remove(tempData);
                bFind = true;
                break;
            }
        }
        return bFind;
    }

    boolean isRecommendApp(String pkgName){
        boolean bFind = false;
        for (GameData tempData : gameList) {
            if (tempData.getPkgNm().equals(pkgName)) {
                bFind = true;
                break;
            }
        }
        return bFind;
    }

    /**
     * Does nothing until init() has created the worker. The category and icon number are handed to
     * the worker as they are.
     */
    public void loadImage(String category, String iconNum, ImageView imageView) {
        if(mLoadImage != null) {
            mLoadImage.loadImage(category, iconNum, imageView);
        }
    }

    /**
     * Non-static inner class, so each GameData is tied to a RecommendApp instance. The no-argument
     * form starts with empty strings and icon 0 until the parser fills it.
     */
    public class GameData {
        String pkgNm;
        String appNm;
        int iconNum;

        GameData() {
            this.pkgNm = "";
            this.appNm = "";
            this.iconNum = 0;
        }

        GameData(String pkgNm, String appNm, int iconNum) {
            this.pkgNm = pkgNm;
            this.appNm = appNm;
            this.iconNum = iconNum;
        }

        public String getPkgNm() {
            return pkgNm;
        }

        public void setPkgNm(String pkgNm) {
            this.pkgNm = pkgNm;
        }

        public String getAppNm() {
            return appNm;
        }

        public void setAppNm(String appNm) {
            this.appNm = appNm;
        }

        public int getIconNum() {
            return iconNum;
        }

        public void setIconNum(int iconNum) {
            this.iconNum = iconNum;
        }

    }
}
