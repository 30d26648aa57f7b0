/*
 * Serializable base type for the model classes; it declares no fields or behavior.
 */
package com.lordavio.linews.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
	private static final long serialVersionUID = 465652055452889450L;

}
