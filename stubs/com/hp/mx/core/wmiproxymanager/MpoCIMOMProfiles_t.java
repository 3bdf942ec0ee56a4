// Stand-in for the management server's marker interface of classes that handle the CIMOM
// profiles of management path objects (MPOs). It declares nothing.
package com.hp.mx.core.wmiproxymanager;

public interface MpoCIMOMProfiles_t
{
}
