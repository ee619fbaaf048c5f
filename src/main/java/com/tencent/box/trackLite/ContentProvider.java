/*
 * Carries the app's identifiers into the tracker. The Builder collects them through chained
 * setters, and build copies them into a new ContentProvider. Track.setContentProvider passes that
 * object to CommParamHolder, which copies each field again into its own state. The fields are
 * package-private, so only code in this package reads them.
 */
package com.tencent.box.trackLite;

public class ContentProvider {
    String attaid;
    String token;
    
    String appVersion;
    String appKey;
    String uid;
    String appid;
    String openid;
    String accType;

    String business = null;
    String bid = null;
    String sdk_appid= null;
    String game_id= null;
    String area_id= null;
    String partition= null;
    String role_id= null;

    String f_device;
    String f_refer;
    String channel_tag;
    IParamProvider provider;

    /**
     * Private, so Builder.build is the only way to get an instance; setter calls on the Builder
     * after build do not change an object already built.
     */
    private ContentProvider(Builder builder) {
        this.attaid = builder.attaid;
        this.token = builder.token;
        this.appVersion = builder.appVersion;
        this.appKey = builder.appkey;
        this.uid = builder.uid;
        this.appid = builder.appid;
        this.openid = builder.openid;
        this.accType = builder.accType;

        this.business = builder.business;
        this.bid = builder.bid;
        this.sdk_appid = builder.sdk_appid;
        this.game_id = builder.game_id;
        this.area_id = builder.area_id;
        this.partition = builder.partition;
        this.role_id = builder.role_id;

        this.f_device = builder.f_device;
        this.f_refer = builder.f_refer;
        this.channel_tag = builder.channel_tag;
        this.provider = builder.provider;
    }

    //noinspection unused
    public static class Builder {
        /**
         * Every field except provider starts null and stays null unless its setter is called; no
         * setter checks its input.
         */
        String attaid = null;
        String token = null;
        String appVersion = null;
        String appkey = null;
        String uid = null;
        String appid = null;
        String openid = null;
        String accType = null;

        String business = null;
        String bid = null;
        String sdk_appid= null;
        String game_id= null;
        String area_id= null;
        String partition= null;
        String role_id= null;

        String f_device = null;
        String f_refer = null;
        String channel_tag = null;
        IParamProvider provider;

        /**
         * The IParamProvider is the only constructor argument and is stored without a null check;
         * it later answers env, room, match and tournament queries.
         */
        public Builder(IParamProvider provider) {
            this.provider = provider;
        }

        /**
         * Each setter stores its value and returns this for chaining; calling one twice keeps the
         * last value.
         */
        public Builder setBusiness(String business){
            this.business = business;return this;
        }

        public Builder setBID(String bid){
            this.bid = bid;return this;
        }

        public Builder setSdkAppId(String sdkAppId){
            this.sdk_appid = sdkAppId;return this;
        }

        public Builder setGameId(String gameId){
            this.game_id = gameId;return this;
        }

        public Builder setAreaId(String areaId){
            this.area_id = areaId;return this;
        }

        public Builder setPartition(String partition){
            this.partition = partition;return this;
        }

        public Builder setRoleId(String roleId){
            this.role_id = roleId;return this;
        }

        public Builder setAttaId(String attaId){
            this.attaid = attaId;return this;
        }

        public Builder setToken(String token){
            this.token = token;return this;
        }

        public Builder setUID(String uid){
            this.uid = uid;return this;
        }

        public Builder setOpenID(String openId){
            this.openid = openId;return this;
        }

        public Builder setAppID(String appId){
            this.appid = appId;return this;
        }

        /**
         * The Builder field is appkey while the built object's field is appKey; the private
         * constructor maps one to the other.
         */
        public Builder setAppKey(String appKey){
            this.appkey = appKey;return this;
        }

        public Builder setAccType(String accType){
            this.accType = accType;return this;
        }

        public Builder setAppVersion(String appVersion){
            this.appVersion = appVersion;return this;
        }

        public Builder setDevice(String device){
            this.f_device = device;return this;
        }

        public Builder setRefer(String refer){
            this.f_refer = refer;return this;
        }

        public Builder setChannelTag(String channelTag){
            this.channel_tag = channelTag;return this;

        }

        /**
         * Each call makes a new object from the Builder's current values, so one Builder can yield
         * several providers sharing the same IParamProvider.
         */
        public ContentProvider build() {
            return new ContentProvider(this);
        }

    }
}
