/* Stand-in for the CORBA marker interface of IDL-generated types. */
package com.crystaldecisions.thirdparty.org.omg.CORBA.portable;

public interface IDLEntity extends java.io.Serializable {
}
