<?xml version="1.0" encoding="UTF-8"?>
<!--
	IBNew to BioPAX level 3 (phase 3 of Inoh2BpConverter).
	The rdfID elements that Ib2IbNewTransformer added name the nodes. FixBpTransformer and
	ExtTransformer read the result line by line, so each element stands on its own line and
	an entity or RelationshipXref start tag carries rdf:ID alone.
-->
<xsl:stylesheet version="2.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:rdf="http://www.w3.org/1999/02/22-rdf-syntax-ns#"
	xmlns:rdfs="http://www.w3.org/2000/01/rdf-schema#"
	xmlns:owl="http://www.w3.org/2002/07/owl#"
	xmlns:bp="http://www.biopax.org/release/biopax-level3.owl#"
	xmlns:f="urn:inoh2bp:functions"
	exclude-result-prefixes="f">
	<xsl:output method="xml" indent="yes" encoding="UTF-8"/>
	<xsl:strip-space elements="*"/>

	<xsl:variable name="str" select="'http://www.w3.org/2001/XMLSchema#string'"/>
	<xsl:variable name="dbVersion" select="string(/*/@dbVersion)"/>
	<xsl:key name="node" match="child" use="@id"/>

	<!-- The rdfID of a child, or of the child named by an edge's from or to. -->
	<xsl:function name="f:id">
		<xsl:param name="child"/>
		<xsl:sequence select="string(($child//rdfID)[1])"/>
	</xsl:function>

	<xsl:template match="/">
		<rdf:RDF xml:base="http://www.inoh.org/biopax/">
			<owl:Ontology rdf:about="">
				<owl:imports rdf:resource="http://www.biopax.org/release/biopax-level3.owl"/>
			</owl:Ontology>
			<bp:Provenance rdf:ID="INOHDataSource">
				<bp:displayName rdf:datatype="{$str}">INOH</bp:displayName>
			</bp:Provenance>
			<xsl:apply-templates select="*/Diagram[1]"/>
		</rdf:RDF>
	</xsl:template>

	<xsl:template match="Diagram">
		<bp:Pathway rdf:ID="{@inohid}">
			<xsl:call-template name="names"/>
			<xsl:for-each select="child[Event]">
				<bp:pathwayOrder rdf:resource="#{f:id(.)}"/>
				<bp:pathwayComponent rdf:resource="#{f:id(.)}_reaction"/>
			</xsl:for-each>
		</bp:Pathway>
		<xsl:for-each select="distinct-values((@inohid, child/*/@inohid))">
			<bp:UnificationXref rdf:ID="UnificationXref_{.}">
				<bp:db rdf:datatype="{$str}">INOH</bp:db>
				<bp:id rdf:datatype="{$str}"><xsl:value-of select="."/></bp:id>
				<bp:dbVersion rdf:datatype="{$str}"><xsl:value-of select="$dbVersion"/></bp:dbVersion>
			</bp:UnificationXref>
		</xsl:for-each>
		<xsl:apply-templates select="child/*, edge/(MolecularVariation|HomologousEvent|EventRelation)"/>
	</xsl:template>

	<!-- Data source, name and unification xref of the diagram or an op. -->
	<xsl:template name="names">
		<bp:dataSource rdf:resource="#INOHDataSource"/>
		<bp:displayName rdf:datatype="{$str}"><xsl:value-of select="(System/DisplayName, EventCompound/System/DisplayName)[1]"/></bp:displayName>
		<xsl:if test="@inohid">
			<bp:xref rdf:resource="#UnificationXref_{@inohid}"/>
		</xsl:if>
	</xsl:template>

	<xsl:template match="Protein|Complex|Dna|Rna|SmallMolecule">
		<xsl:element name="bp:{local-name()}">
			<xsl:attribute name="rdf:ID" select="f:id(..)"/>
			<xsl:call-template name="names"/>
			<xsl:apply-templates select="Evidence"/>
		</xsl:element>
	</xsl:template>

	<xsl:template match="Evidence">
		<bp:comment rdf:datatype="{$str}">
			<xsl:value-of select="concat('Type: ', @type, ', Target: ', @target, ', Evidence_Code: ', @code)"/>
			<xsl:if test="@citation">
				<xsl:value-of select="concat(', Citation: ', @citation)"/>
			</xsl:if>
		</bp:comment>
	</xsl:template>

	<!-- An event is a step whose process is a reaction of its Input sources to its Output targets. -->
	<xsl:template match="Event">
		<xsl:variable name="id" select="f:id(..)"/>
		<bp:BiochemicalPathwayStep rdf:ID="{$id}">
			<bp:stepProcess rdf:resource="#{$id}_reaction"/>
		</bp:BiochemicalPathwayStep>
		<bp:BiochemicalReaction rdf:ID="{$id}_reaction">
			<xsl:call-template name="names"/>
			<xsl:for-each select="key('node', ../../edge[Input][@to = current()/../@id]/@from)">
				<bp:left rdf:resource="#{f:id(.)}"/>
			</xsl:for-each>
			<xsl:for-each select="key('node', ../../edge[Output][@from = current()/../@id]/@to)">
				<bp:right rdf:resource="#{f:id(.)}"/>
			</xsl:for-each>
		</bp:BiochemicalReaction>
	</xsl:template>

	<xsl:template match="Pathway">
		<bp:Pathway rdf:ID="{f:id(..)}">
			<xsl:call-template name="names"/>
		</bp:Pathway>
	</xsl:template>

	<xsl:template match="MolecularVariation|HomologousEvent|EventRelation">
		<bp:RelationshipXref rdf:ID="{local-name()}_{position()}">
			<bp:db rdf:datatype="{$str}">INOH</bp:db>
			<bp:comment rdf:datatype="{$str}"><xsl:value-of select="concat('from: ', f:id(key('node', ../@from)), ' to: ', f:id(key('node', ../@to)))"/></bp:comment>
			<xsl:if test="self::EventRelation">
				<bp:comment rdf:datatype="{$str}"><xsl:value-of select="concat('DisplayName: ', System/DisplayName)"/></bp:comment>
				<xsl:if test="Comment">
					<bp:comment rdf:datatype="{$str}"><xsl:value-of select="concat('Comment: ', Comment)"/></bp:comment>
				</xsl:if>
				<xsl:apply-templates select="Evidence"/>
			</xsl:if>
		</bp:RelationshipXref>
	</xsl:template>
</xsl:stylesheet>
