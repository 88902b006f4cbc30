/*
 * Application subclass that sets up the image loader at start-up and is the single entry point to
 * the festival backend. All network access goes through the static API proxy, which Retrofit
 * builds once from REST_ADAPTER when the class loads. Each proxy method blocks the calling thread
 * until the response is decoded. Categories, sponsors and the unfiltered program list are fetched
 * on first request and kept in fields for the life of the process. Every other getter goes to the
 * server on each call and unwraps the list from its wrapper object.
 */
package kr.dorlatra.encoreseoul2014;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import kr.dorlatra.encoreseoul2014.model.Category;
import kr.dorlatra.encoreseoul2014.model.Lecture;
import kr.dorlatra.encoreseoul2014.model.Program;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.model.Sponsor;

import retrofit.RestAdapter;

import static kr.dorlatra.encoreseoul2014.util.LogUtils.LOGD;
import static kr.dorlatra.encoreseoul2014.util.LogUtils.makeLogTag;

public class EncoreSeoul extends Application {
    private static final String END_POINT = "http://www.festival-api.example/api";

    /**
     * Built once at class load, so every call declared in EncoreSeoulApi shares this endpoint, and
     * changing END_POINT redirects all of them.
     */
    private static final RestAdapter REST_ADAPTER = new RestAdapter.Builder()
            .setEndpoint(END_POINT).build();

    public static final EncoreSeoulApi API = REST_ADAPTER.create(EncoreSeoulApi.class);
    private static final String TAG = makeLogTag(EncoreSeoul.class);

    private List<Category> categories;
    private List<Sponsor> sponsors;
    private List<Lecture> lectures;
    private List<Program> programs;

    @Override
    public void onCreate() {
        super.onCreate();
        // Configures the image loader singleton before any screen asks it for an image. One
        // placeholder drawable covers loading, empty-URI and failed loads, and loaded images are
        // cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photo)
                .showImageForEmptyUri(R.drawable.photo)
                .showImageOnFail(R.drawable.photo)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public List<Category> getCategories() {
        // Lazy cache: a null field triggers a blocking fetch. If the server returns a null list,
        // the field stays null and the next call fetches again.
        if (categories == null) {
            LOGD(TAG, "CategoryWrapper is null. Fetch from the server");
            categories = API.categories().categories;
        }
        return categories;
    }

    public Session getSessionById(long id) {
        return API.session(id);
    }

    public SessionView getSessionViewByTimeAndPid(String pid, String time) {
        return API.sessionView(pid, time);
    }

    public List<Speaker> getSpeakers(String token, String value) {
        return API.speakers(token, value).members;
    }

    public Speaker getSpeaker(String uid) {
        return API.speaker(uid);
    }

    public List<Sponsor> getSponsors() {
        if (sponsors == null) {
            sponsors = API.sponsors().sponsor;
        }
        return sponsors;
    }

    public List<Program> getPrograms() {
        if (programs == null) {
            // A null keyword requests the unfiltered list. Only this result is cached;
            // searchPrograms always goes to the server.
            programs = API.searchPrograms(null).programs;
        }
        return programs;
    }

    public Sponsor getSponsor(String sn) {
        return API.sponsor(sn);
    }

    public List<Program> searchPrograms(String keyword) {
        return API.searchPrograms(keyword).programs;
    }

    public List<Speaker> searchFaculties(String facultyName) {
        return API.searchSpeakers(facultyName).members;
    }
}
