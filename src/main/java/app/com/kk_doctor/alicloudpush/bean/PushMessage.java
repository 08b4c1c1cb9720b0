/*
 * Parcelable model of a push message: a top-level record of ids, types and a priority, with a
 * nested ParamBean that holds a name and a QueryBean of query values. Each class writes its fields
 * in writeToParcel and reads them back in the same order in its Parcel constructor. Each nested
 * bean is written with writeParcelable and restored by readParcelable with its own class loader,
 * so the three classes are written and restored as one tree. Adding or moving a field means
 * changing both methods of that class together.
 */
package app.com.kk_doctor.alicloudpush.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阿里推送消息bean
 */

public class PushMessage implements Parcelable {
    /**
     * The Parcel framework uses this CREATOR to rebuild a message and to allocate typed arrays.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * May be null; writeParcelable records a null marker and readParcelable then returns null.
     */
    private ParamBean param;
    private String messageId;
    private String msg_id;
    private String type;
    private String msg_type;
    private String userId;
    /**
     * Stays 0 when never set, and travels through the Parcel as a plain int.
     */
    private int _ALIYUN_NOTIFICATION_PRIORITY_;
    private String drId;
    private String patientId;

    public PushMessage() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: param, messageId, msg_id, type, msg_type, userId, priority, drId, patientId; the
        // constructor below must read in exactly this order.
        dest.writeParcelable(this.param, flags);
        dest.writeString(this.messageId);
        dest.writeString(this.msg_id);
        dest.writeString(this.type);
        dest.writeString(this.msg_type);
        dest.writeString(this.userId);
        dest.writeInt(this._ALIYUN_NOTIFICATION_PRIORITY_);
        dest.writeString(this.drId);
        dest.writeString(this.patientId);
    }

    protected PushMessage(Parcel in) {
        // The ParamBean class loader lets the Parcel find ParamBean.CREATOR when it rebuilds the
        // nested object.
        this.param = in.readParcelable(ParamBean.class.getClassLoader());
        this.messageId = in.readString();
        this.msg_id = in.readString();
        this.type = in.readString();
        this.msg_type = in.readString();
        this.userId = in.readString();
        // The priority is read as an int at the seventh position, matching writeInt.
        this._ALIYUN_NOTIFICATION_PRIORITY_ = in.readInt();
        this.drId = in.readString();
        this.patientId = in.readString();
    }

    public ParamBean getParam() {
        return param;
    }

    public void setParam(ParamBean param) {
        this.param = param;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int get_ALIYUN_NOTIFICATION_PRIORITY_() {
        return _ALIYUN_NOTIFICATION_PRIORITY_;
    }

    public void set_ALIYUN_NOTIFICATION_PRIORITY_(int _ALIYUN_NOTIFICATION_PRIORITY_) {
        this._ALIYUN_NOTIFICATION_PRIORITY_ = _ALIYUN_NOTIFICATION_PRIORITY_;
    }

    public String getDrId() {
        return drId;
    }

    public void setDrId(String drId) {
        this.drId = drId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    /**
     * Route-like part of the message: a name plus an optional QueryBean.
     */
    public static class ParamBean implements Parcelable {
        public static final Parcelable.Creator<ParamBean> CREATOR = new Parcelable.Creator<ParamBean>() {
            @Override
            public ParamBean createFromParcel(Parcel source) {
                return new ParamBean(source);
            }

            @Override
            public ParamBean[] newArray(int size) {
                return new ParamBean[size];
            }
        };

        private QueryBean query;
        private String name;

        public ParamBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The query is written before the name, and the ParamBean constructor reads them in
            // the same order.
            dest.writeParcelable(this.query, flags);
            dest.writeString(this.name);
        }

        protected ParamBean(Parcel in) {
            this.query = in.readParcelable(QueryBean.class.getClassLoader());
            this.name = in.readString();
        }

        public QueryBean getQuery() {
            return query;
        }

        public void setQuery(QueryBean query) {
            this.query = query;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Flat set of query values: five strings and one flag, alter.
         */
        public static class QueryBean implements Parcelable {
            public static final Parcelable.Creator<QueryBean> CREATOR = new Parcelable.Creator<QueryBean>() {
                @Override
                public QueryBean createFromParcel(Parcel source) {
                    return new QueryBean(source);
                }

                @Override
                public QueryBean[] newArray(int size) {
                    return new QueryBean[size];
                }
            };

            private String signStatus;
            private String relaId;
            private String fromAdvice;
            private String did;
            private boolean alter;
            private String id;

            public QueryBean() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.signStatus);
                dest.writeString(this.relaId);
                dest.writeString(this.fromAdvice);
                dest.writeString(this.did);
                // The flag is stored as byte 1 for true and 0 for false.
                dest.writeByte(this.alter ? (byte) 1 : (byte) 0);
                dest.writeString(this.id);
            }

            protected QueryBean(Parcel in) {
                this.signStatus = in.readString();
                this.relaId = in.readString();
                this.fromAdvice = in.readString();
                this.did = in.readString();
                // Any non-zero byte reads back as true.
                this.alter = in.readByte() != 0;
                this.id = in.readString();
            }

            public String getSignStatus() {
                return signStatus;
            }

            public void setSignStatus(String signStatus) {
                this.signStatus = signStatus;
            }

            public String getRelaId() {
                return relaId;
            }

            public void setRelaId(String relaId) {
                this.relaId = relaId;
            }

            public String getFromAdvice() {
                return fromAdvice;
            }

            public void setFromAdvice(String fromAdvice) {
                this.fromAdvice = fromAdvice;
            }

            public String getDid() {
                return did;
            }

            public void setDid(String did) {
                this.did = did;
            }

            public boolean isAlter() {
                return alter;
            }

            public void setAlter(boolean alter) {
                this.alter = alter;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }
        }
    }
}
