#!/bin/bash
# Builds the native stand-in (see README): $1 = JAVA_HOME, $2 = output directory.
