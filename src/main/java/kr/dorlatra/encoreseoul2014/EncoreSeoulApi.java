/*
 * Declares the backend's GET endpoints for Retrofit. Retrofit turns each method into a request for
 * the path relative to the adapter's endpoint, adds each @Query argument as a query parameter and
 * converts the response body into the return type. Lists arrive inside wrapper objects that
 * EncoreSeoul unwraps.
 */
package kr.dorlatra.encoreseoul2014;

import kr.dorlatra.encoreseoul2014.model.CategoryWrapper;
import kr.dorlatra.encoreseoul2014.model.ProgramWrapper;
import kr.dorlatra.encoreseoul2014.model.Session;
import kr.dorlatra.encoreseoul2014.model.SessionView;
import kr.dorlatra.encoreseoul2014.model.Speaker;
import kr.dorlatra.encoreseoul2014.model.SpeakerWrapper;
import kr.dorlatra.encoreseoul2014.model.Sponsor;
import kr.dorlatra.encoreseoul2014.model.SponsorWrapper;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Interface used to describe the remote interaction with the backend service.
 */
public interface EncoreSeoulApi {

    @GET("/categories.asp")
    CategoryWrapper categories();

    @GET("/program_session_new.asp")
    Session session(@Query("pid") long pid);

    @GET("/program_session_new_view.asp")
    SessionView sessionView(@Query("pid") String pid, @Query("time") String time);

    /**
     * Returns the same SpeakerWrapper as searchSpeakers, but sends two parameters, n and keyVal,
     * instead of keyVal alone.
     */
    @GET("/member_list.asp")
    SpeakerWrapper speakers(@Query("n") String token, @Query("keyVal") String value);

    @GET("/lecture_new.asp")
    Speaker speaker(@Query("uid") String uid);

    @GET("/sponsor_list.asp")
    SponsorWrapper sponsors();

    @GET("/sponsor_view.asp")
    Sponsor sponsor(@Query("sn") String sponsorId);

    @GET("/search_p.asp")
    ProgramWrapper searchPrograms(@Query("keyVal") String keyword);

    @GET("/search_f.asp")
    SpeakerWrapper searchSpeakers(@Query("keyVal") String facultyName);
}
