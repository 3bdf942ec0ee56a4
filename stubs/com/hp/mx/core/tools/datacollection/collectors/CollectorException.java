// Stand-in for the management server's exception for a failed data collector call.
package com.hp.mx.core.tools.datacollection.collectors;

public class CollectorException extends Exception
{
}
