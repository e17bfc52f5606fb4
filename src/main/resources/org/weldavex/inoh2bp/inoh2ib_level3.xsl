<?xml version="1.0" encoding="UTF-8"?>
<!--
	INOH to IB (phase 1 of Inoh2BpConverter).
	IB keeps the Diagram with its child and edge elements, their ops and all they hold,
	and the dbVersion of the INOH root, but drops Layout and whitespace-only text, so that
	the op is the first child node of every child and edge for Ib2IbNewTransformer.
-->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:strip-space elements="*"/>

	<xsl:template match="/INOH">
		<IB dbVersion="{@dbVersion}">
			<xsl:apply-templates select="Diagram"/>
		</IB>
	</xsl:template>

	<xsl:template match="Layout"/>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>
</xsl:stylesheet>
