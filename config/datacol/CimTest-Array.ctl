# CimTest navigation control file (first line names the profile; '#' lines are comments):
#   <profile>--<Association>[(<ResultRole>)]->[<ResultClass>]{<property>,...}  then further hops
Array--CIM_ComponentCS(PartComponent)->[CIM_ComputerSystem]{Name,ElementName,OperationalStatus}--CIM_SystemDevice->[CIM_FCPort]{DeviceID,PortType,OperationalStatus}
Array--CIM_SystemDevice(PartComponent)->[CIM_StorageVolume]{Name,ElementName}--CIM_ElementSettingData->[CIM_StorageSetting]{ElementName}
Array--CIM_HostedStoragePool->[CIM_StoragePool]{ElementName,Primordial,TotalManagedSpace,RemainingManagedSpace}
Array--CIM_ComputerSystemPackage->[CIM_PhysicalPackage]{Model,SerialNumber}--CIM_ProductPhysicalComponent->[CIM_Product]{Vendor,Name,IdentifyingNumber}
