package qnext.external.services.common.base;

import qnext.external.services.common.ServiceConstants;

/**
 * A side of a service (server, client or configuration) described by the service's constants.
 */
public interface ServiceConfigurable {

	/**
	 * The constants that describe the service.
	 */
	ServiceConstants getConstant();
}
