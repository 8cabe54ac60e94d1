/*
 * Retrofit service interface that declares every HTTP call the app makes to its payment backend.
 * Each method returns a Retrofit Call that parses the response body into the model type shown.
 * Methods marked FormUrlEncoded send their Field parameters as the POST body. Path parameters are
 * substituted into the URL, and Query parameters are appended to it. Four methods post to the same
 * PayInvoice path and differ only in the fields they send and the model they parse. Every path
 * starts with a slash, so Retrofit resolves it against the host of the configured base URL and
 * drops any path the base URL carries.
 */
package com.quariro.amany.target.Network;

import com.quariro.amany.target.model.ChargeCards.CardsList.ChargeCards;
import com.quariro.amany.target.model.ChargeCards.InquiryCards.InquiryCards;
import com.quariro.amany.target.model.ChargeCards.PayCards;
import com.quariro.amany.target.model.ModelConvertCredit;
import com.quariro.amany.target.model.PayBill;
import com.quariro.amany.target.model.PayGigat;
import com.quariro.amany.target.model.PayPerforma;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations. Adding a method therefore
 * only needs a return type of Call<T> and one HTTP annotation. When a method has Field parameters,
 * it also needs FormUrlEncoded, or Retrofit rejects it when the method is first used.
 */
public interface Api {

    // charge the card
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCard(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String SecretKey,
            @Field("ServiceId") String ServiceId,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("Count") int Count
    );

    // pay bill
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBill(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String SecretKey,
            @Field("ServiceId") String ServiceId,
            @Field("Phone") String Phone,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("CustomerName") String CustomerName,
            @Field("Date") String Date

    );
    //to add under bay invoices
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayGigat> addGigat(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String SecretKey,
            @Field("ServiceId") String ServiceId,
            @Field("Phone") String Phone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission

    );

    //to add under bay Performa
    @FormUrlEncoded
    @POST("/api/DisterMob/PayPendingProforma")
    Call<PayPerforma> payPerforma(
            @Field("PackageName") String PackageName,
            @Field("PackageNumber") String PackageNumber,
            @Field("PerformaDate") String PerformaDate,
            @Field("PerformaNumber") String PerformaNumber,
            @Field("Amount") String Amount,
            @Field("Phone") String Phone,
            @Field("Gov") String Gov,
            @Field("AgentCommetion") String AgentCommetion,
            @Field("SecretKey") String SecretKey,
            @Field("AgentId") String AgentId
    );



    // charge the card with a card type
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCardCtype(
            @Query("cType")                               String cType,
            @Field("AgentId")               String         AgentId,
            @Field("SecretKey"  )           String         SecretKey  ,
            @Field("ServiceId"    )         String         ServiceId,
            @Field("CustomerPhone")         String         CustomerPhone,
            @Field("AmountInServiceProvider")String        AmountInServiceProvider,
            @Field("ActualAmount")          String         ActualAmount,
            @Field("Commission"  )          String         Commission,
            @Field("Count"    )             int            Count
    );

    /**
     * The token, user id and service id fill the three path segments in order, and Retrofit
     * URL-encodes each value. The last segment is the fixed text null, not a parameter, so it is
     * always sent exactly as written. This is the only GET here and it has no body.
     */
    @GET("/api/InqueryMobServices/GetNewCard/{token}/{UserID}/{ServiceID}/null")
    Call<ChargeCards> getListCards(
            @Path("token") String token,
            @Path("UserID") String userID,
            @Path("ServiceID") String ServiceID

    );
    /**
     * Three parts of the request come from different places: the version string is placed inside
     * the URL path, shhipping_val goes into the query string, and the agent id, secret key and
     * service id travel as form fields in the body. The parameter order here fixes the argument
     * order for callers, so reordering the parameters breaks every caller.
     */
    @FormUrlEncoded
    @POST("/api/{VersionNumber}/InqueryMobServices/GetInvoce")
    Call<InquiryCards> getInquiryCards(
            @Path("VersionNumber") String versionNumber,
            @Query("shhipping_val") String shhiping_val,
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String SecretKey,
            @Field("ServiceId")  String ServiceId

    );
    //convert credit
    @FormUrlEncoded
    @POST("/api/servicesapi/transformationCredit")
    Call<ModelConvertCredit> convertCredit(
           @Field("Id") String id,
           @Field("tooken") String tooken,
           @Field("amount") String amount,
           @Field("notes") String notes,
           @Field("resselerid") String resselerid

    );


}
