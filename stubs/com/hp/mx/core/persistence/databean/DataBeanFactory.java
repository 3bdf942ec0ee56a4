// Stand-in for the management server's data bean factory: makes the bean for a CIM class or
// association name, the typed CIM_* bean where one exists (name compared without case), else a
// plain DataBean of that name.
package com.hp.mx.core.persistence.databean;

public class DataBeanFactory
{
	private static final Class[] TYPED = { CIM_ChangerDevice.class, CIM_ComputerSystem.class,
		CIM_LogicalPortGroup.class, CIM_MediaAccessDevice.class, CIM_NetworkPort.class,
		CIM_PhysicalPackage.class, CIM_PortController.class, CIM_Product.class,
		CIM_StorageSetting.class, CIM_StorageVolume.class };

	/** The new bean, or null when no name is given. */
	public static DataBean createDataBean(String sClass)
	{
		if (sClass == null)
			return null;
		for (int i = 0; i < TYPED.length; i++)
			if (TYPED[i].getSimpleName().equalsIgnoreCase(sClass))
			{
				try
				{
					return (DataBean) TYPED[i].newInstance();
				}
				catch (Exception e)
				{
					throw new IllegalStateException(e.toString());
				}
			}
		return new DataBean(sClass);
	}
}
