package app.com.kk_doctor.alicloudpush.bean;

/**
 * The target page of a push ({name, query}), as a pushed "param" names it: the same bean as
 * PushMessage.ParamBean.
 */
public class PushName extends PushMessage.ParamBean {
}
