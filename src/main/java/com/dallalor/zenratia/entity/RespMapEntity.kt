/*
 * Response entity whose payload is a string-to-string HashMap.
 */
package com.dallalor.zenratia.entity

class RespMapEntity:BaseEntity<HashMap<String,String>>()
