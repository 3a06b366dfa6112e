/*
 * Parses an article detail reply. newParsedBean creates a DataResponse of Article, and parseData
 * casts it and calls parseArticle, which fills the base fields and then maps the whole data object
 * onto an Article.
 */
package com.gartedor.free2017.network.api.article;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gartedor.lib.http.bean.ParsedBean;
import com.gartedor.free2017.data.model.Article;
import com.gartedor.free2017.network.api.response.BaseResponse;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.free2017.network.api.response.ResponseParser;

public class ArticleInfoParser extends ResponseParser
{
	    protected DataResponse<Article> createResponse()
	    {
	        return new DataResponse<Article>();
	    }

	    protected void parseArticle(DataResponse<Article> resp, JsonObject json)
	    {
	        super.parseData(resp, json);

	        Gson gson = new Gson();
	        // Gson reads the entire data object, not a nested field, so the Article fields must
	        // sit at the top level of data.
	        Article article = gson.fromJson(json, Article.class);

	        resp.setData(article);
	    }

		@Override
		protected ParsedBean newParsedBean()
		{
			return createResponse();
		}

		@Override
		protected void parseData(BaseResponse resp, JsonObject json)
		{
			// The cast holds because newParsedBean always builds a DataResponse of Article.
			parseArticle((DataResponse<Article>)resp, json);
		}
    
}
