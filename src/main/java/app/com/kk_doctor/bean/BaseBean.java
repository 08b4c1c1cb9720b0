/*
 * Empty base class whose only job is to make subclasses Serializable.
 */
package app.com.kk_doctor.bean;

import java.io.Serializable;

public class BaseBean implements Serializable{
}
