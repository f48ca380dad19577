package com.drareno.drareno.data;

import android.support.annotation.NonNull;

import com.drareno.drareno.models.ArtistsResponse;
import com.drareno.drareno.models.CategoriesResponse;
import com.drareno.drareno.models.SongsResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * It holds the REST API used to load music data.
 */
public interface REST_API {
    /**
     * Direct instance of the REST API available for use
     */
    REST_API API = new Retrofit.Builder().baseUrl(System.getProperty("songs.host", "http://www.songs-host.example") + "/Appzik/webservices/Funks/TopFunklancemento/").addConverterFactory(GsonConverterFactory.create()).build().create(REST_API.class);
    /**
     * Data has been requested
     */
    public static final int DATA_REQUESTED = 51000;
    /**
     * Invalid response from server
     */
    public static final String INVALID_RESPONSE = "Invalid Response!";
    /**
     * An error occurred when getting data
     */
    public static final int API_FAILURE = -10000;

    /**
     * Requests artist list
     *
     * @param page     Current page of list
     * @param letter   Artist's first letter
     * @param category Artist's category
     * @param search   Search term
     * @return artist list
     */
    @POST("get_albums.php?")
    Call<ArtistsResponse> requestArtists(@Query("page") long page, @Query("letter") @NonNull String letter, @Query("cat_name") @NonNull String category, @Query("q") @NonNull String search);

    /**
     * Search for songs.
     *
     * @param page       Current page of list
     * @param searchTerm Search term
     * @return song list
     */
    @POST("search_songs_only.php?")
    Call<SongsResponse> searchSongs(@Query("page") long page, @Query("q") @NonNull String searchTerm);

    /**
     * Requests the songs of an artist.
     *
     * @param page     Current page of list
     * @param artistId Artist's id
     * @return song list
     */
    @POST("get_songs.php?")
    Call<SongsResponse> requestSongs(@Query("page") long page, @Query("artist_id") long artistId);

    /**
     * Requests all song list
     *
     * @param page Current page of list
     * @return song list
     */
    @POST("get_all_songs.php?")
    Call<SongsResponse> requestAllSongs(@Query("page") long page);

    /**
     * Requests all available category list
     *
     * @return Call object for the request.
     */
    @POST("get_genres.php")
    Call<CategoriesResponse> requestCategories();
}
