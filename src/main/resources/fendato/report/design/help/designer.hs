<?xml version="1.0" encoding="UTF-8"?>
<!-- The help set of the Report Designer: its map, its table of contents and one page. -->
<helpset version="2.0">
  <title>Report Designer Help</title>
  <maps>
    <homeID>designer</homeID>
    <mapref location="designer.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>designertoc.xml</data>
  </view>
</helpset>
