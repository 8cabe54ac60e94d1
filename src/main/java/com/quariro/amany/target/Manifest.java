package com.quariro.amany.target;

// this class is used to declare the permission that will be required by another application to receive your application broadcasts.
public final class Manifest
{
    public Manifest()
    {

    }
    public static final class permission
    {
            /**
             * Other apps must hold this exact permission string to receive this app's broadcasts,
             * so renaming it breaks those receivers.
             */
            public static final java.lang.String C2D_MESSAGE = "com.quariro.amany.target.permission.C2D_MESSAGE";
    }
}
