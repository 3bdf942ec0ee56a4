# CimTest navigation control file for the FC HBA profile (format: see CimTest-Array.ctl)
FC HBA--CIM_SystemDevice->[CIM_PortController]{DeviceID,ElementName}--CIM_ControlledBy->[CIM_FCPort]{PermanentAddress,PortType}
FC HBA--CIM_SystemDevice->[CIM_PortController]{DeviceID}--CIM_ElementSoftwareIdentity->[CIM_SoftwareIdentity]{VersionString,Classifications}
FC HBA--CIM_HostedCollection->[CIM_LogicalPortGroup]{Name,NameFormat}--CIM_MemberOfCollection->[CIM_FCPort]{PermanentAddress}
